package com.ralnonix.nailstar.utils;

import android.util.Patterns;

public class StringUtils {

    /**
     * The whole text must be one address; surrounding spaces make it invalid.
     */
    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
