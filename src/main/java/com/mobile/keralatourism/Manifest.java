package com.mobile.keralatourism;

/**
 * Holds the custom permission name the app declares for C2D messaging.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mobile.keralatourism.permission.C2D_MESSAGE";
    }
}
