package org.evtevio.lt;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
