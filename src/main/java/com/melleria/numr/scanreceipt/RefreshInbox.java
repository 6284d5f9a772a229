/*
 * Callback interface with five methods, one taking an InboxItem, invoked on the implementing
 * object.
 */
package com.melleria.numr.scanreceipt;

public interface RefreshInbox {
    void refreshInboxLocal();
    void refreshInboxContent();
    void openReceiptEditpage(InboxItem inboxItem );
    void showAppRatingAlert();
    void notifyInboxDataChanged();
}
