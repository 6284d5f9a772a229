package com.melleria.numr.scanreceipt;

/**
 * The state of the text read from a scanned receipt (the scan's crop itself is CropReceipt's):
 * static fields read by ReceiptDetail, ReceiptDetailCrop,
 * Scan_Upload_Edit_Page and DecimalConverterOCRwithTax. No text is read from the image on the
 * device. The server reads it after the upload, and only online. So isOcrUsed stays false here
 * and the str_ fields stay empty. ReceiptDetail's OCR fill-in therefore does not run, and it
 * clears these fields after use. isOffline tells the validation to say that OCR is not available
 * offline.
 */
public class CropImage {

    /** Plan is none of FREE, BASIC, BUSINESSFREE, BUSINESSBASIC, ACCOUNTANTFREE (set by ScanExpenseNew). */
    public static boolean isPaidUser = false;
    /** True only when text was read from the image. Nothing on the device reads it, so false. */
    public static boolean isOcrUsed = false;
    /**
     * True when the image was cropped without a connection (set by ScanExpenseNew). showErrorView (ReceiptDetailCrop) and
     * ReceiptDetail's validation read it once and reset it.
     */
    public static boolean isOffline = false;
    /**
     * Pattern of the OCR date strings: ScanAndUpload.ocredDate and, for unpaid users,
     * ReceiptDetailCrop.date. It is the pattern ReceiptDetailCrop's date pickers write them in.
     */
    public static String selectedDateformat = "dd/MM/yyyy kk:mm:ss";
    /** Category read from the image (with its id and icon URL). Empty: no OCR on the device. */
    public static String str_Category = "";
    public static String str_CategoryId = "";
    public static String str_categoryURL = "";
    /** Receipt date read from the image, "dd-MMM-yyyy kk:mm:ss". Empty: no OCR on the device. */
    public static String str_date = "";
    /**
     * Set by Scan_Upload_Edit_Page when it opens.
     */
    public static boolean Scan_upload_Edit_Page = false;

    /** The five plans that other screens also treat as unpaid. */
    static boolean isPaidPlan(String planType) {
        return !(planType.equals("FREE") || planType.equals("BASIC") || planType.equals("BUSINESSFREE")
                || planType.equals("BUSINESSBASIC") || planType.equals("ACCOUNTANTFREE"));
    }
}
