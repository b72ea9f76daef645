package com.elvato.android.utils;

import android.util.Base64;

public class Base64Utils {

    /**
     * Decodes standard Base64; line breaks are allowed. Throws IllegalArgumentException on bad
     * input.
     */
    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
