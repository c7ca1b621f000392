package com.Pellano.voicerecord;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
