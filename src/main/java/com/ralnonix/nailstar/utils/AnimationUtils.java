/*
 * Builds looping frame animations from numbered drawable resources named with an _01, _02, …
 * suffix, each frame lasting DURATION milliseconds. Both public methods collect frames through
 * getDrawableByName until a lookup fails. animateImageView also puts the animation on an ImageView
 * and stores it as the view's tag.
 */
package com.ralnonix.nailstar.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class AnimationUtils {

    public static final int DURATION = 125;

    public static void animateImageView(Context context, ImageView imageView, String imageName) {

        AnimationDrawable animationDrawable = new AnimationDrawable();
        Drawable drawable = getDrawableByName(context, imageName + "_01");
        int cnt = 1;
        while (drawable != null) {
            animationDrawable.addFrame(drawable, DURATION);
            cnt++;
            // Names are built as "_0" plus the counter, so the tenth frame is looked up as
            // name_010.
            drawable = getDrawableByName(context, imageName + "_0" + cnt);
        }

        animationDrawable.setOneShot(false);
        imageView.setImageDrawable(animationDrawable);
        imageView.setTag(animationDrawable);
        animationDrawable.start();
    }

    /**
     * Collects frames the same way as animateImageView but returns the started drawable without
     * attaching it to a view. Without an _01 resource the drawable has no frames.
     */
    public static AnimationDrawable buildAnimation(Context context, String imageName) {

        AnimationDrawable animationDrawable = new AnimationDrawable();
        Drawable drawable = getDrawableByName(context, imageName + "_01");
        int cnt = 1;
        while (drawable != null) {
            animationDrawable.addFrame(drawable, DURATION);
            cnt++;
            drawable = getDrawableByName(context, imageName + "_0" + cnt);
        }
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        return animationDrawable;
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getDrawable then throws. Any failure
     * therefore becomes null, which is what ends the frame loops.
     */
    private static Drawable getDrawableByName(Context context, String name) {
        try {
            int resourceId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            return context.getResources().getDrawable(resourceId);
        } catch (Exception e) {
            return null;
        }
    }

}
