package com.renrador.xbxxz.ewan;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
