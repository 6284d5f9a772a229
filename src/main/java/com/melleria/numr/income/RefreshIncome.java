/*
 * Callback contract for asking an income screen to refresh itself or prompt for a rating.
 */
package com.melleria.numr.income;

public interface RefreshIncome {
    void showAppRatingAlert();

    void refreshIncomeContent();
}
