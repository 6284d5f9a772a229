package com.melleria.numr.map;

/**
 * Marker overlay type of MapTab.itemizedoverlay. MapTab only declares the field (always null)
 * and uses no member, so the class has none.
 */
public class AddMarker {
}
