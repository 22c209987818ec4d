package com.cyvilio.flashcardyuan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
