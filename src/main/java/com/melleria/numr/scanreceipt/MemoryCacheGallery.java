package com.melleria.numr.scanreceipt;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The Gallery's own bitmap cache (receipt thumbnails and category/retailer logos), kept apart
 * from MemoryCache so that clearing one screen's cache leaves the others alone. Least recently
 * used entries are dropped once it holds more than an eighth of the heap. A null key or bitmap
 * is never stored.
 */
public class MemoryCacheGallery {

    private final LruCache<String, Bitmap> cache;

    public MemoryCacheGallery() {
        // Budget in bytes: an eighth of the heap this process may use.
        long limit = Runtime.getRuntime().maxMemory() / 8;
        cache = new LruCache<String, Bitmap>((int) Math.min(limit, Integer.MAX_VALUE)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return (int) Math.min((long) bitmap.getRowBytes() * bitmap.getHeight(),
                        Integer.MAX_VALUE);
            }
        };
    }

    /** The cached bitmap for id, or null when it is not (or no longer) cached. */
    public Bitmap get(String id) {
        if (id == null) {
            return null;
        }
        return cache.get(id);
    }

    /** Caches bitmap under id; a null bitmap removes any earlier entry for id. */
    public void put(String id, Bitmap bitmap) {
        if (id == null) {
            return;
        }
        if (bitmap == null) {
            cache.remove(id);
        } else {
            cache.put(id, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
