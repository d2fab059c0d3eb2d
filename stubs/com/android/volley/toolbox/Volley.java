/*
 * Stand-in for Volley's Volley (com.android.volley.toolbox): the published one lacks
 * setTag(String, int), which the record SDK calls. Keeps the tag and level under which requests
 * are logged.
 */
package com.android.volley.toolbox;

import android.util.Log;

public final class Volley {
    private static String tag = "Volley";
    private static int level = Log.VERBOSE;

    private Volley() {
    }

    public static void setTag(final String tag, final int level) {
        Volley.tag = tag;
        Volley.level = level;
    }

    public static String getTag() {
        return tag;
    }

    public static int getLevel() {
        return level;
    }
}
