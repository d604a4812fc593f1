package com.miravio.tripeyesclient.activity;

/**
 * Holds the custom maps-receive permission name as a constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.miravio.tripeyesclient.ccc.permission.MAPS_RECEIVE";
    }
}
