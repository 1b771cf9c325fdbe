package com.caldanor.gsp.imp.framework;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
