package com.dordador.smartclass_debug;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
