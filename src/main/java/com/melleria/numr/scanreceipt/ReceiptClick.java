/*
 * Single-method callback that hands an implementer one category-name string through setHeader.
 */
package com.melleria.numr.scanreceipt;

public interface ReceiptClick {

	public void setHeader(String KEY_CATEGORYNAME);
	
}
