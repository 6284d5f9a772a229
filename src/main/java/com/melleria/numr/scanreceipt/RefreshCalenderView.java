/*
 * Single-method callback interface; callers invoke loadCurrentReceipt on whichever object
 * implements it.
 */
package com.melleria.numr.scanreceipt;

public interface RefreshCalenderView {
    void loadCurrentReceipt();
}
