package com.garrizo.astrobanghd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
