/*
 * Holds app-wide static settings in one class: fixed palette, skin tone, nail and layout counts,
 * plus mutable fields for screen metrics, layout mode, ad flags and image quality that any class
 * can read or overwrite. The non-final int fields start at zero and kIsTabletLayout starts false
 * until some code assigns them. PageFragment reads kDisplayWidth and kIsTabletLayout to size
 * leaderboard pages.
 */
package com.ralnonix.nailstar.common;

public class Constants {

    public static int squareViewY;

    public static boolean kIsTabletLayout = false;

    public static int kScreenDensity;
    public static int kDisplayHeight;
    /**
     * Read by PageFragment; while this is still zero, a page's width comes out as only its 6 dp
     * margin.
     */
    public static int kDisplayWidth;



    public static int TITLE_IMAGE_MAX_RESOLUTION = 800;

    public static int NAIL_COLOR_MAX_RESOLUTION = 800;
    public static int COMPRESS_QUALITY = 50;

    public static double BITMAP_QUALITY = .75;





    // Leaderboard
    public static final double LEADERBOARD_ITEM_WIDTH_FOR_PHONE = 0.7;
    public static final double LEADERBOARD_ITEM_WIDTH_FOR_TABLET = 0.55;

    // Finger Paint
    public static final int kNumberOfPolishPalettes = 8;
    public static final int kNumberOfColumnsInPolishPalettes = 4;
    public static final int kNumberOfRowsInPolishPalettes = 6;

    public enum PaintMode {
        PaintModeDraw,
        PaintModeClean,
        PaintModeNone
    }

    // Dress Up
    public static final int kNumberOfSkintones = 7;

    // gems
    public static final int kNumberOfParticlePalettes = 2;
    public static final int kNumberOfGemsPalettes = 10;
    public static final int kNumberOfColumnsInGemsPalettes = 4;
    public static final int kNumberOfRowsInGemsPalettes= 8;

    // Edit
    public static final int kNumberOfNailsLength = 3;
    public static final int kNumberOfNailsBackground = 3;

    // Close button
    public static int kCloseHouseAdButtonTopMargin;
    public static int kCloseHouseAdButtonLeftMargin;
    public static boolean kShowInterstitialAd = true;
    public static boolean kShowHouseAd = false;

    public static final boolean AUDIO_ON = true;
    public static final boolean RELEASE_SERVER = true;


}
