package com.galdalix.vehiclebuddy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
