// Stand-in for com.amazon.device.ads.AdListener (Amazon Mobile Ads SDK, not available here).
// The app only passes one (its own SampleAdListener) to AdLayout.setListener and never calls it,
// and the stand-in AdLayout loads no ad, so this interface has no methods.
package com.amazon.device.ads;

/** Marker type for listeners given to AdLayout.setListener; never called. */
public interface AdListener {
}
