package com.fenvotix.fenvotix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
