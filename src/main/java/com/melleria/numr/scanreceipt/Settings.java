package com.melleria.numr.scanreceipt;

/**
 * App-wide flags shared between screens. Not to be confused with android.provider.Settings,
 * which MainActivity imports under the same simple name.
 */
public class Settings {

    /**
     * Set when a receipt or income is saved, edited or deleted; the next time DashboardView
     * builds its view it reloads the six-month chart (refreshChar.loadLastSixMonthReceipt())
     * and clears the flag.
     */
    public static volatile boolean updatedashboardchart = false;
}
