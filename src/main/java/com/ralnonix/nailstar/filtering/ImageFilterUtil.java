/*
 * Shifts the hue of a FilterableImageView through the native NDKBridge.modifyHueValue. filterHue
 * applies the shift now, or when not immediate it hides the view, runs the shift on the view's
 * message queue and then shows the view again. internalFilterHue rebuilds a tagged multi-frame
 * AnimationDrawable with shifted frames. Otherwise it shifts a copy of the view's drawing cache by
 * the difference from its stored hue, and it then records the new hue on the view.
 */
package com.ralnonix.nailstar.filtering;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.ralnonix.nailstar.NDKBridge;
import com.ralnonix.nailstar.views.FilterableImageView;

public class ImageFilterUtil {

    public static void filterHue(final FilterableImageView imageView, final float hue, final boolean shouldBeCropped, boolean immediate, final boolean copy) {
        if (immediate) {
            internalFilterHue(imageView, hue, shouldBeCropped, copy);
        } else {
            imageView.setVisibility(View.INVISIBLE);
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    internalFilterHue(imageView, hue, shouldBeCropped, copy);
                    imageView.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    private static void internalFilterHue(FilterableImageView imageView, float hue, boolean shouldBeCropped, boolean copy) {
        // The tag must be null or an AnimationDrawable; any other tag makes this cast throw.
        AnimationDrawable taggedAnimation = (AnimationDrawable) imageView.getTag();
        if (taggedAnimation != null) {
            int numFrames = taggedAnimation.getNumberOfFrames();
            if (numFrames > 1) {
                AnimationDrawable animationDrawable = new AnimationDrawable();
                for (int i = 0; i < numFrames; i++) {
                    BitmapDrawable drawable = ((BitmapDrawable) taggedAnimation.getFrame(i));
                    Bitmap bmp = drawable.getBitmap();
                    // Without a copy, the native call edits the tagged frames' own bitmaps in
                    // place.
                    if (copy) {
                        bmp = bmp.copy(Config.ARGB_8888, true);
                    }
                    NDKBridge.modifyHueValue(false, bmp, (int)(360 * hue));
                    // 1000/8 gives 125 ms per frame, so the rebuilt animation loops at 8 frames
                    // per second.
                    animationDrawable.addFrame(new BitmapDrawable(bmp), 1000/8);
                }

                animationDrawable.setOneShot(false);
                imageView.setImageDrawable(animationDrawable);
                animationDrawable.start();
            }

        } else {
            imageView.buildDrawingCache();
            final Bitmap drawingCache = imageView.getDrawingCache();
            if (drawingCache != null) {
                Bitmap bitmap = drawingCache.copy(Config.ARGB_8888, true);
                // The view already shows its image shifted by the view's hue, so only the
                // difference is applied.
                NDKBridge.modifyHueValue(false, bitmap, (int)(360 * (hue - imageView.getHue())));
                // Cropping cuts 15 px from each edge, so a 200 by 120 cache becomes 170 by 90. An
                // edge of 30 px or less gives a non-positive size, and createBitmap throws.
                imageView.setImageBitmap(shouldBeCropped ?
                        Bitmap.createBitmap(bitmap, 15, 15, bitmap.getWidth() - 30, bitmap.getHeight() - 30) : bitmap);
                imageView.setHue(hue);
            }
        }
        imageView.setHue(hue);
    }

    public static Bitmap modifyHueValue(Bitmap bitmap, float hue, boolean copy) {
        if (copy) {
            bitmap = bitmap.copy(Config.ARGB_8888, true);
        }
        NDKBridge.modifyHueValue(false, bitmap, (int) (360 * hue));
        return bitmap;
    }
}
