/*
 * Callbacks for menu entries, one method per entry, with no arguments or results.
 */
package com.melleria.numr.scanreceipt;

public interface MenuOnClick {
	public void BusinessMilesdMenuClick();
	public void InboxMenuClick();
	public void ReportMenuClick();
	public void Scan_UploadMenuClick();
	public void Enter_UploadMenuClick();
	
	public void AddBusinessorTravelMenuClick();
	
}
