package com.melleria.numr.scanreceipt;

/**
 * Contains the public constants for Scan library, shuld be used for getting scanned bitmap/file path.
 */
public class ScanConstants {
    /**
     * Writers and readers must use these same keys, so changing a value breaks lookups.
     */
    public final static String SCANNED_RESULT = "scannedResult";
    public final static String IMAGE_DIR = "imageDir";
    public final static String IMAGE_NAME = "image";
    public static final int HIGHER_SAMPLING_THRESHOLD =1000;
}
