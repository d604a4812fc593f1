package com.miravio.tripeyesclient.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
