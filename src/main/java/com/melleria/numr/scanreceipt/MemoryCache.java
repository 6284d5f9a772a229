package com.melleria.numr.scanreceipt;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of decoded logo and thumbnail bitmaps, keyed by their URL or file path.
 * Least recently used entries are dropped once the cache holds more than a quarter of the
 * heap. A null key or bitmap is never stored, so get() then returns null and callers decode
 * again.
 */
public class MemoryCache {

    private final LruCache<String, Bitmap> cache;

    public MemoryCache() {
        // Budget in bytes: a quarter of the heap this process may use.
        long limit = Runtime.getRuntime().maxMemory() / 4;
        cache = new LruCache<String, Bitmap>((int) Math.min(limit, Integer.MAX_VALUE)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return (int) Math.min(getSizeInBytes(bitmap), Integer.MAX_VALUE);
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

    /** Bytes held by the bitmap's pixels; 0 for null. */
    public long getSizeInBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        return (long) bitmap.getRowBytes() * bitmap.getHeight();
    }
}
