package com.facebook.ads.internal.c;

/**
 * Stand-in for the ad network SDK's load callback: a() and b() are its two ways of finishing.
 */
public interface a_2 {
    void a();

    void b();
}
