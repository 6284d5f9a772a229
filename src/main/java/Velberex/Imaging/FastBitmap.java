package Velberex.Imaging;

import android.graphics.Bitmap;

/**
 * An image held as one ARGB int per pixel, row by row, for fast reads without going through
 * Bitmap.getPixel. Coordinates are (row, column): getGray(y, x).
 */
public class FastBitmap {

    private final int width;
    private final int height;
    private final int[] pixels;
    private boolean grayscale;

    /**
     * Copies the pixels of bitmap. The image counts as grayscale when every pixel has equal red,
     * green and blue.
     */
    public FastBitmap(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        grayscale = true;
        for (int p : pixels) {
            int r = (p >> 16) & 0xFF;
            int g = (p >> 8) & 0xFF;
            int b = p & 0xFF;
            if (r != g || g != b) {
                grayscale = false;
                break;
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isGrayscale() {
        return grayscale;
    }

    /** Gray level 0..255 of the pixel at row y, column x (its blue channel). */
    public int getGray(int y, int x) {
        return pixels[y * width + x] & 0xFF;
    }

    /**
     * Replaces each pixel by its luminance (0.299 R + 0.587 G + 0.114 B), keeping alpha.
     * Does nothing when the image is already grayscale.
     */
    public void toGrayscale() {
        if (grayscale) {
            return;
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF;
            int g = (p >> 8) & 0xFF;
            int b = p & 0xFF;
            int gray = (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
            pixels[i] = (p & 0xFF000000) | (gray << 16) | (gray << 8) | gray;
        }
        grayscale = true;
    }
}
