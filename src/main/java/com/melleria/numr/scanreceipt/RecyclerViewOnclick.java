/*
 * Single-method callback that reports an integer list position to its implementer.
 */
package com.melleria.numr.scanreceipt;

public interface RecyclerViewOnclick {
    void positionofListview(int postion);
}
