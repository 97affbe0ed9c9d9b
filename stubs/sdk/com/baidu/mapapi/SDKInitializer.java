package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for the Baidu map SDK (a map service): initializing does nothing. */
public class SDKInitializer {
    public static void initialize(Context context) {}
}
