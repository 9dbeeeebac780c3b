/*
 * Loads a Typeface from an asset path; the single constant names a font file under the fonts/
 * folder.
 */
package com.ralnonix.nailstar.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFaceUtils {
    public final static String CENTURY_GOTIC = "fonts/CenturyGothic.ttf";

    public static Typeface getTypeFace(Context context, String path) {
        return Typeface.createFromAsset(context.getAssets(), path);
    }

}
