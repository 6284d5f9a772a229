/*
 * Plain stand-in for the ad service's SDK class of this name: the ad service is not rebuilt and
 * the served SDK does not run under the test host, so this shows no ad and loads nothing.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50, BANNER_HEIGHT_90
}
