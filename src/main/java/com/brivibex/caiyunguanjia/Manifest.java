/*
 * Holds two custom permission names as string constants, each prefixed with this package name.
 */
package com.brivibex.caiyunguanjia;

public final class Manifest {

    /**
     * Nested lowercase class mirrors Android's generated Manifest.permission grouping.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.brivibex.caiyunguanjia.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.brivibex.caiyunguanjia.permission.MIPUSH_RECEIVE";
    }
}
