package com.elveza.appconfig;

import com.elveza.android.util.Md5Util;

/**
 * The MD5 digest of a text, as lower-case hex; hands on to {@link Md5Util}.
 */
public class Md5 {

    public static String md5(String text) {
        return Md5Util.getMd5(text);
    }
}
