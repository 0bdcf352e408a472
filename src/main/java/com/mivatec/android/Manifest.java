/*
 * Constant holding the custom permission name used for Mi push receiving.
 */
package com.mivatec.android;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.mivatec.reader.permission.MIPUSH_RECEIVE";	
    }
}
