/*
 * Operations a host offers for swapping fragments, navigation, refresh progress, the action bar,
 * ads and receipt images; the camera screen calls replaceFragment(0) and setReceiptImage through
 * FragmentViewContainer.mngfarg.
 */
package com.melleria.numr.scanreceipt;

public interface ManageFragments {
    void replaceFragment(int i);

    void addFragment(int i);

    void showSearchPage();

    void showGallaryImage(int Position);

    void showCatergySearchPage(String category, String ReceiptId);

    void oldcamera();

    void goBack();

    void startRefreshProgresh();

    void finishRefreshProgresh();

    void setReceiptImage(String imagepathId);

    void hideorshowActionBar();

    void enableAdview();

    void deleteScanObject(String objectId);
}
