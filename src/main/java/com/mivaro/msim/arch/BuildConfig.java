package com.mivaro.msim.arch;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
