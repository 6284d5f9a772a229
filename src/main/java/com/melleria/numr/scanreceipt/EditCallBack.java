/*
 * Declares one no-argument callback, onUploadFromEdit, for implementers to receive.
 */
package com.melleria.numr.scanreceipt;

public interface EditCallBack {
	public void onUploadFromEdit();
}
