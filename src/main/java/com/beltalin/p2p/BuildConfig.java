package com.beltalin.p2p;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
