package com.welvolia.temporg.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
