/*
 * Callback interface with two methods, loadLastSixMonthReceipt and check, called on the
 * implementing object.
 */
package com.melleria.numr.scanreceipt;

public interface RefreshDashboard  {
    void loadLastSixMonthReceipt();
    void check();
}
