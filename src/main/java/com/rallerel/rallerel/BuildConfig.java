package com.rallerel.rallerel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
