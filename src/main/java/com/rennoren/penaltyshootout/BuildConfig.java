package com.rennoren.penaltyshootout;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean( "true" );
}
