package com.d.a;

/**
 * Stand-in for the crash reporting kit handed to a.a.a.a.c_2: it does nothing.
 */
public class a_2 {
}
