/*
 * Converts drawable names to resource ids in the app's own package and back; a name that matches
 * no drawable yields id 0.
 */
package com.ralnonix.nailstar.utils;

import android.content.Context;

public class ResourceUtils {

    public static int getImageIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String getImageNameById(Context context, int id) {
        return context.getResources().getResourceEntryName(id);
    }
}
