/*
 * Single-method callback with the same loadCurrentReceipt signature as RefreshCalenderView, but as
 * a separate type.
 */
package com.melleria.numr.scanreceipt;

public interface RefreshGalleryView {
    void loadCurrentReceipt();
}
