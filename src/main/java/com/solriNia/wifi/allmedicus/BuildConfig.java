package com.solriNia.wifi.allmedicus;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
