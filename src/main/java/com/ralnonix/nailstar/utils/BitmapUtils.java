/*
 * Decodes bitmap resources at reduced resolution. decodeSampledBitmapFromResource reads the image
 * size first, gets an integer sample size from calculateInSampleSize, then decodes the image.
 * setActivityBackground uses this for the activity's background view, sized to the screen scaled
 * by Constants.BITMAP_QUALITY.
 */
package com.ralnonix.nailstar.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.common.Constants;

public class BitmapUtils {

    /**
     * The activity's layout must contain an ImageView with id background.
     */
    public static void setActivityBackground(Activity activity) {
        ImageView imageView = (ImageView) activity.findViewById(R.id.background);
        Resources resources = activity.getResources();
        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromResource(
                resources,
                R.drawable.background,
                (int) (DisplayUtils.getScreenWidth(activity) * Constants.BITMAP_QUALITY),
                (int) (DisplayUtils.getScreenHeight(activity) * Constants.BITMAP_QUALITY));
        imageView.setImageBitmap(bitmap);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and returns no bitmap. The second
        // pass, with the flag cleared, decodes the image at the chosen sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images that already fit in both dimensions keep sample size 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // The smaller rounded ratio wins. For example, 2000x1200 requested at 500x400 gives
            // width ratio 4 and height ratio 3, so the sample size is 3.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
}
