/*
 * Builds a 256-bin local binary pattern histogram from a grayscale image. Each interior pixel is
 * compared with its eight neighbours, and each neighbour that is brighter sets one bit of an 8-bit
 * code. The count of each code is returned as a Histogram.
 */
package Velberex.Imaging.Tools;

import Velberex.Imaging.FastBitmap;
import Velberex.Statistics.Histogram;

public class LocalBinaryPattern {

    /**
     * Initializes a new instance of the LocalBinaryPattern class.
     */
    public LocalBinaryPattern(){

    }

    /**
     * Process Image.
     * @param fastBitmap FastBitmap
     * @return Histogram intensities
     */
    public Histogram ProcessImage(FastBitmap fastBitmap){
        if (!fastBitmap.isGrayscale()){
            throw new IllegalArgumentException("LBP works only with grayscale images.");
        }

        // Both bounds are one less than the image size, so the loops cover only indices 1 to
        // size-2 and every neighbour stays inside the image. A 3x3 image gives exactly one code,
        // and an image with fewer than 3 pixels in either direction gives an all-zero histogram.
        int width = fastBitmap.getWidth() - 1;
        int height = fastBitmap.getHeight() - 1;

        int[] values = new int[256];
        int gray;
        int res;

        for (int h = 1; h < height; h++){
            for (int w = 1; w < width; w++){
                // Get gray pixel
                gray = fastBitmap.getGray(h, w);

                // Reset values
                res = 0;

                // Bits run clockwise from the top-left neighbour (bit 7) to the left neighbour
                // (bit 0). The strict less-than leaves a bit clear when the neighbour is equal.
                // For example, if only the top-left and left neighbours are brighter, the code is
                // 128 + 1 = 129.
                if (gray < fastBitmap.getGray(h - 1, w - 1)) // (-1,-1)
                    res |= 1 << 7;
                if (gray < fastBitmap.getGray(h - 1 , w)) //  (-1, 0)
                    res |= 1 << 6;
                if (gray < fastBitmap.getGray(h - 1, w + 1)) //  (-1, 1)
                    res |= 1 << 5;
                if (gray < fastBitmap.getGray(h , w + 1)) // ( 0, 1)
                    res |= 1 << 4;
                if (gray < fastBitmap.getGray(h + 1, w + 1)) // ( 1, 1)
                    res |= 1 << 3;
                if (gray < fastBitmap.getGray(h + 1, w)) // ( 1, 0)
                    res |= 1 << 2;
                if (gray < fastBitmap.getGray(h + 1, w - 1)) // ( 1,-1)
                    res |= 1 << 1;
                if (gray < fastBitmap.getGray(h , w - 1)) // ( 0,-1)
                    res |= 1 << 0;

                // Count values
                values[res]++;
            }
        }

        // Return LBP image histogram
        return new Histogram(values);
    }
}
