/*
 * Callbacks for moving between pages and starting or stopping a tab's progress indicator, with
 * both identified by name strings.
 */
package com.melleria.numr.scanreceipt;

public interface ManageTabView {
    void gotoPageFromDashboard(String PageName);

    void gotoActualPage(String PageName);

    void gotoPage(String PageName);

    void startProgress(String TabName);

    void stopProgress(String TabName);
}
