/*
 * Loads native library dogwhere_home on class initialization and exposes three native methods that
 * each return a string.
 */
package com.cn.belrovio.utils;

public class DogWhereKeyUtil {

    static {
        System.loadLibrary("dogwhere_home");
    }

    public static native String getAliPrivate();

    public static native String getAliDefaultPartner();

    public static native String getAliDefaultSeller();

}
