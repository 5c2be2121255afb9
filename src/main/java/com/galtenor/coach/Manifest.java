/*
 * Declares the app's JPUSH_MESSAGE permission name as a string constant.
 */
package com.galtenor.coach;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.galtenor.coach.permission.JPUSH_MESSAGE";
    }
}
