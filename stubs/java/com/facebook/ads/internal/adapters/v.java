package com.facebook.ads.internal.adapters;

/**
 * Stand-in for the ad network SDK's native ad adapter.
 */
public class v {
}
