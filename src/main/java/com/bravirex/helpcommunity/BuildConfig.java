package com.bravirex.helpcommunity;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
