/*
 * Pairs a receipt image URL with its InboxItem; the image URL accessors read and write receiptURL.
 */
package com.melleria.numr.scanreceipt;

public class Item {

    String receiptURL;
    InboxItem inboxitem;

    public Item(String receiptURL, InboxItem inboxitem) {
        this.receiptURL = receiptURL;
        this.inboxitem = inboxitem;
    }

    public String getImageURL() {
        return receiptURL;
    }

    public void setImageURL(String receiptURL) {
        this.receiptURL = receiptURL;
    }

    public InboxItem getInboxItem() {
        return inboxitem;
    }

    public void setInboxItem(InboxItem inboxitem) {
        this.inboxitem = inboxitem;
    }

}
