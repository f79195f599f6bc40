package com.belvovio.venue;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
