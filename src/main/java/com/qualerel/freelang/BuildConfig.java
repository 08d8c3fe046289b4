package com.qualerel.freelang;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
