package com.qualaza.reader;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
