package com.melleria.numr.scanreceipt;

import java.io.Serializable;
import java.util.Date;

/**
 * A receipt row of the inbox, gallery, calendar and reports, or a section header (headername set,
 * with count, startdate and enddate). Built by Global.getInboxItem or directly for headers; lists
 * of it are cached with ObjectOutputStream.
 * <p>
 * Sorting puts the newest date first (items without a date first). Two receipts are equal when
 * they have the same server id, or, without one, the same local id.
 */
public class InboxItem implements Comparable<InboxItem>, Serializable {

    private static final long serialVersionUID = 1L;

    /** Server id of the receipt ("" while it is only queued on the device). */
    public String id = "";
    /** Id given to a receipt saved offline; null for receipts the server has. */
    public String localid;
    public Date date;
    public String receiptUrl = "";
    public String thumbURL = "";
    public String total = "";
    public String tax = "";
    public String currency = "";
    public String notes = "";
    public String retailer = "";
    public String accounttype = "";
    public String paymentmode = "";
    public String receiptStatus = "";
    public String expenseRecurring = "";
    public boolean isBankTransaction;
    public String latitude = "";
    public String longitude = "";
    /** E-mail of the user who owns the receipt. */
    public String userid = "";
    /** "finish", "loading" while queued for upload, or "tryagain:<message>". */
    public String upload_status = "finish";
    /** The receipt items as a JSON array text. */
    public String category = "[]";

    /** Header rows only. */
    public String headername;
    public String count;
    public Date startdate;
    public Date enddate;

    @Override
    public int compareTo(InboxItem another) {
        if (another == null) {
            return -1;
        }
        if (date == null) {
            return another.date == null ? 0 : -1;
        }
        if (another.date == null) {
            return 1;
        }
        return another.date.compareTo(date);
    }

    /** "I:" + server id, "L:" + local id, or null when the item has neither. */
    private String key() {
        if (headername != null) {
            return null;
        }
        if (id != null && id.trim().length() > 0) {
            return "I:" + id.trim();
        }
        if (localid != null && localid.trim().length() > 0) {
            return "L:" + localid.trim();
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InboxItem)) {
            return false;
        }
        String k = key();
        return k != null && k.equals(((InboxItem) o).key());
    }

    @Override
    public int hashCode() {
        String k = key();
        return k != null ? k.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return headername != null ? "InboxItem[header " + headername + "]"
                : "InboxItem[" + id + "/" + localid + " " + retailer + " " + total + " " + currency + "]";
    }
}
