/*
 * Checks the hue shift of ImageFilterUtil against one-row bitmaps of known pixels, reading results
 * back with Color.colorToHSV or as raw ARGB ints. The hue argument is a fraction of a full turn,
 * so 0.25 moves red (hue 0) to 90 degrees. The boolean of modifyHueValue decides whether it
 * returns a new bitmap or changes the one it is given. filterHue is tested through a view whose
 * drawing cache is its own image.
 */
package com.ralnonix.nailstar.filtering;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.ralnonix.nailstar.views.FilterableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

/**
 * The hue shift of the native library hsvconverter (through NDKBridge), on bitmaps of known
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageFilterUtilTest {

    /**
     * Builds a bitmap one pixel high and as wide as the arguments, with the stride equal to that
     * width. An empty argument list gives width 0, which Bitmap.createBitmap rejects.
     */
    private static Bitmap bitmap(int... pixels) {
        Bitmap bitmap = Bitmap.createBitmap(pixels.length, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, pixels.length, 0, 0, pixels.length, 1);
        return bitmap;
    }

    /**
     * Reads back only the first row, which is the whole bitmap for those made by bitmap().
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth()];
        bitmap.getPixels(pixels, 0, pixels.length, 0, 0, pixels.length, 1);
        return pixels;
    }

    @Test
    public void aQuarterTurnsRedToGreenYellowOnACopyAndKeepsAlpha() {
        Bitmap red = bitmap(0xffff0000, 0x80ff0000);
        Bitmap shifted = ImageFilterUtil.modifyHueValue(red, 0.25f, true);
        // With true the result is another object, and the source pixels stay unchanged.
        assertNotSame(red, shifted);
        assertArrayEquals(new int[]{0xffff0000, 0x80ff0000}, pixels(red));

        float[] hsv = new float[3];
        Color.colorToHSV(shifted.getPixel(0, 0), hsv);
        assertEquals(90f, hsv[0], 0.5f);
        assertEquals(1f, hsv[1], 0.01f);
        assertEquals(1f, hsv[2], 0.01f);
        assertEquals(0x80, Color.alpha(shifted.getPixel(1, 0)));
        // The second pixel is the same red at half alpha, so after the shift its colour bits must
        // match the opaque pixel's: alpha must not change the hue result.
        assertEquals(shifted.getPixel(0, 0) & 0xffffff, shifted.getPixel(1, 0) & 0xffffff);
    }

    @Test
    public void zeroKeepsThePixelsGreysHaveNoHueAndHalfBackTurnsToTheOppositeInPlace() {
        int[] design = {0xff336699, 0xff808080, 0xffff0000};
        Bitmap bitmap = bitmap(design);
        // With false the same bitmap comes back, and a zero shift leaves every pixel as it was.
        assertSame(bitmap, ImageFilterUtil.modifyHueValue(bitmap, 0f, false));
        assertArrayEquals(design, pixels(bitmap));

        ImageFilterUtil.modifyHueValue(bitmap, -0.5f, false);
        // Half a turn back moves 0x336699 (hue 210) to hue 30, which is 0x996633, and moves red to
        // cyan. The grey has no saturation, so it stays 0x808080.
        assertArrayEquals(new int[]{0xff996633, 0xff808080, 0xff00ffff}, pixels(bitmap));
    }

    @Test
    public void aViewShiftedTwiceToTheSameHueShowsItOnce() {
        FilterableImageView view = new FilterableImageView(RuntimeEnvironment.getApplication()) {
            // Drawn as a device draws it: the view shows its image.
            @Override
            public Bitmap getDrawingCache() {
                return ((BitmapDrawable) getDrawable()).getBitmap();
            }
        };
        view.setImageBitmap(bitmap(0xffff0000));
        ImageFilterUtil.filterHue(view, 0.25f, false, true, true);
        // The second call with the same 0.25 must leave the hue at 90, not 180, so repeated calls
        // must not add up.
        ImageFilterUtil.filterHue(view, 0.25f, false, true, true);
        float[] hsv = new float[3];
        Color.colorToHSV(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0), hsv);
        assertEquals(90f, hsv[0], 0.5f);
    }
}
