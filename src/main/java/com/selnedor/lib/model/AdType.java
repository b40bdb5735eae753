/*
 * Integer codes for ad formats, icon 0 through full screen 4.
 */
package com.selnedor.lib.model;

public class AdType {
    public static final int AD_ICON = 0, AD_SMALL_BANNER = 1, AD_MEDIUM_BANNER = 2, AD_LARGE_BANNER = 3, AD_FULL_SCREEN = 4;
}
