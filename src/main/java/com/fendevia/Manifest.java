package com.fendevia;

public final class Manifest {
    public static final class permission {
        //Allows an application to receive push notifications from cloud-to-device.
        public static final String C2D_MESSAGE = "com.fendevia.permission.C2D_MESSAGE";
        //Allows an application to receive data from Google Maps
        public static final String MAPS_RECEIVE = "com.fendevia.permission.MAPS_RECEIVE";
    }
}
