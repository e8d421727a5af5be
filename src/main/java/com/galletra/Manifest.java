/*
 * Holds one custom permission name as a string constant for code use.
 */
package com.galletra;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.galletra.permission.MIPUSH_RECEIVE";
    }
}
