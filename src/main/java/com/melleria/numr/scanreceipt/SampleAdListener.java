package com.melleria.numr.scanreceipt;

import com.amazon.device.ads.AdListener;

/**
 * Listener handed to the Amazon AdLayout (DashboardView, Inbox, EmployeeInbox). The ads
 * interface declares no callbacks, so there is nothing to react to: ad events are ignored.
 */
public class SampleAdListener implements AdListener {
}
