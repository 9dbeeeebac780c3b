/*
 * Drives NailActivity through its modes with clicks, key events and synthetic touches, checking
 * both the views and the state held in the Nails singleton. Every test but the first calls open,
 * which goes through StartActivity and keeps the controller and the activity in fields. idle steps
 * the main looper frame by frame, next presses the next button, and goTo walks forward, calling
 * dry when it reaches the dry mode. Nails outlives a screen, so what one screen leaves there is
 * seen by the next one opened, which the paint and resume tests rely on.
 */
package com.ralnonix.nailstar.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import com.ralnonix.nailstar.Host;
import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.actionhandlers.DryHandler;
import com.ralnonix.nailstar.activities.NailActivity.NailMode;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.models.Decoration;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.views.FilterableImageView;
import com.ralnonix.nailstar.views.ScalableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game screen, mode by mode, opened as the program opens it (StartActivity, then the
 * NailActivity it starts), with the tools' own buttons and touches.
 */
@RunWith(RobolectricTestRunner.class)
public class NailActivityTest {

    /**
     * Kept so tests can pause, resume or destroy the screen that open built.
     */
    private ActivityController<NailActivity> controller;
    private NailActivity a;

    private void open() throws Exception {
        Host.prepare();
        // Glitters twinkle for ever, so frames come at the display's pace, not one after another.
        ShadowChoreographer.setPaused(true);
        // StartActivity starts NailActivity itself; a second of idling lets it do so, and the
        // intent it started is reused to build the game screen.
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller = Robolectric.buildActivity(NailActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        a = controller.get();
        idle();
    }

    private static void idle() {
        idle(100);
    }

    /**
     * Advances the main looper in 16 ms frames until at least millis have passed: idle(100) runs 7
     * frames, 112 ms, and idle(3000) runs 188 frames, 3008 ms.
     */
    private static void idle(int millis) {
        for (int t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The next button is pushed through the activity's own method, then the looper runs so the new
     * mode's views are in place.
     */
    private void next() {
        a.pushNextScreen(a.findViewById(R.id.next_btn));
        idle();
    }

    /** Steps forward to the mode, drying the nails with the dryer on the way. */
    private void goTo(NailMode mode) {
        for (int i = 0; a.nailMode != mode; i++) {
            // Fails after nine presses, so a mode that next cannot leave stops the test instead of
            // looping.
            assertTrue("stuck in " + a.nailMode, i < 9);
            // Next is ignored in the dry mode until the nails are dry, so the dryer runs first.
            if (a.nailMode == NailMode.NailModeDry) {
                dry();
            }
            next();
        }
    }

    private void dry() {
        dryer().performClick();
        // Three seconds covers the drying; the dryer test shows the nails dry within it.
        idle(3000);
    }

    private View dryer() {
        // The dryer is the first child of the tools layout's first child.
        return ((ViewGroup) child(R.id.toolsLayout, 0)).getChildAt(0);
    }

    private void backKey() {
        // Both halves of a press are sent, as a real key press delivers them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The device's media store takes the n-th image inserted into it. */
    private ByteArrayOutputStream mediaStoreImage(int n) {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // Registered before the share runs, so the screenshot written to that image lands in this
        // stream, which the tests then check is not empty.
        shadowOf(a.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + n), image);
        return image;
    }

    private View child(int layoutId, int index) {
        return ((ViewGroup) a.findViewById(layoutId)).getChildAt(index);
    }

    private static void touch(View v, int action, float x, float y) {
        // Builds a single-pointer event with times of 0 and no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Moves two fingers 100 px apart, the second at the origin, the first at the given angle. */
    private static void twoFingers(View v, double degrees) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second pointer needs its own id; its coordinates stay at the origin.
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // At 45 degrees the first finger sits at about (70.7, 70.7).
        at[0].x = (float) (100 * Math.cos(Math.toRadians(degrees)));
        at[0].y = (float) (100 * Math.sin(Math.toRadians(degrees)));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Paints a diagonal stroke across the design with the current brush. */
    private static void stroke() {
        // Touches go to the painting view that Nails holds, not to a view looked up in the layout.
        View pv = Nails.getInstance().getPaintingView();
        touch(pv, MotionEvent.ACTION_DOWN, 40, 40);
        // Thirteen moves from (40, 40) to (280, 280) in 20 px steps.
        for (int i = 40; i <= 280; i += 20) {
            touch(pv, MotionEvent.ACTION_MOVE, i, i);
        }
        touch(pv, MotionEvent.ACTION_UP, 280, 280);
    }

    private void addGem(int palette, int position) {
        // Palettes are numbered from 1, so palette 1 is child 0.
        child(R.id.decorateTopScrollViewLayout, palette - 1).performClick();
        RecyclerView gems = a.findViewById(R.id.gemsRecyclerView);
        // Lets the gem list lay out its rows, so a holder exists for the position.
        idle();
        gems.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(500);
    }

    @Test
    public void nailModesRunInOrderNextWrapsFromCleanAndBackStopsAtSkintone() {
        NailMode[] modes = NailMode.values();
        for (int i = 0; i < modes.length; i++) {
            // nextMode wraps from the last mode to the first, while previosMode at index 0 stays
            // there, since max(-1, 0) is 0.
            assertEquals(modes[(i + 1) % modes.length], modes[i].nextMode());
            assertEquals(modes[Math.max(i - 1, 0)], modes[i].previosMode());
        }
    }

    @Test
    public void skintoneTapSetsTheSkinLayerAndDimsTheChosenThumbnail() throws Exception {
        open();
        // Child 3 gives skin 3 and skin03, and child 6 gives skin06; the chosen thumbnail is
        // dimmed to 0.5, and the one chosen before goes back to 1.
        View third = child(R.id.topScrollViewLayout, 3);
        third.performClick();
        assertEquals(3, Nails.getInstance().getSkinColor());
        assertEquals(R.drawable.skin03, resourceOf(a.findViewById(R.id.skinImageView)));
        assertEquals(0.5f, third.getAlpha(), 0);

        child(R.id.topScrollViewLayout, 6).performClick();
        assertEquals(R.drawable.skin06, resourceOf(a.findViewById(R.id.skinImageView)));
        assertEquals(1f, third.getAlpha(), 0);
    }

    @Test
    public void lengthTapSetsTheLengthAndReappliesTheDesignsHue() throws Exception {
        open();
        next();
        assertEquals(NailMode.NailModeLength, a.nailMode);
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.topScrollViewLayout)).getChildCount());
        // Set before the tap, so the hue on the background view afterwards shows that the length
        // change reapplied the stored hue.
        Nails.getInstance().setBackgroundHue(0.1f);
        View longest = child(R.id.topScrollViewLayout, 2);
        longest.performClick();
        assertEquals(2, Nails.getInstance().getNailLength());
        assertEquals(0.5f, longest.getAlpha(), 0);
        assertEquals(0.1f, ((FilterableImageView) a.findViewById(R.id.backgroundImageView)).getHue(), 0);
    }

    @Test
    public void buffingRaisesTheShineByAHundredthAMoveUpToOne() throws Exception {
        open();
        goTo(NailMode.NailModeBuff);
        View buffer = a.findViewById(R.id.buffImgView);
        ImageView shine = a.findViewById(R.id.shineImageView);
        // The down touch alone raises nothing; the two moves add 0.01 each, 0.02 in all, and the
        // shine image alpha is 5, from 0.02 × 255 = 5.1.
        touch(buffer, MotionEvent.ACTION_DOWN, 300, 200);
        touch(buffer, MotionEvent.ACTION_MOVE, 300, 210);
        touch(buffer, MotionEvent.ACTION_MOVE, 300, 220);
        assertEquals(0.02f, Nails.getInstance().getNailShine(), 1e-6);
        assertEquals(5, shine.getImageAlpha());

        // From 0.995 two more moves would reach 1.015, but the shine is capped at 1 and the alpha
        // at 255.
        Nails.getInstance().setNailShine(0.995f);
        touch(buffer, MotionEvent.ACTION_MOVE, 300, 230);
        touch(buffer, MotionEvent.ACTION_MOVE, 300, 240);
        assertEquals(1f, Nails.getInstance().getNailShine(), 0);
        assertEquals(255, shine.getImageAlpha());
        touch(buffer, MotionEvent.ACTION_UP, 300, 240);
    }

    @Test
    public void paintPalettesColoursStampsBrushSizesAndGlitterStrokes() throws Exception {
        open();
        goTo(NailMode.NailModePaint);
        assertEquals(10, ((ViewGroup) a.findViewById(R.id.polishTopScrollViewLayout)).getChildCount());
        // The painting view's Paint, read once and checked after each brush or colour change.
        Paint paint = Nails.getInstance().getPaintingView().getPaint();
        float width = Constants.kDisplayWidth;
        // A tap on the nail area with no palette open closes nothing.
        a.findViewById(R.id.polishScrollsLayout).performClick();

        // Child 2 is palette 3; picking a colour sets both the active colour id and the paint's
        // colour, and removes the palette view.
        child(R.id.polishTopScrollViewLayout, 2).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.polishPaletteScrollView).getVisibility());
        assertEquals(6, ((ViewGroup) a.findViewById(R.id.polishPaletteScrollViewLayout)).getChildCount());
        ((ViewGroup) child(R.id.polishPaletteScrollViewLayout, 1)).getChildAt(2).performClick();
        assertEquals(R.color.palette3_7, Nails.getInstance().getActiveColorId());
        assertEquals(ContextCompat.getColor(a, R.color.palette3_7), paint.getColor());
        assertNull(a.findViewById(R.id.polishPaletteScrollView));

        a.findViewById(R.id.iv_current).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_opened).getVisibility());
        // The asserted width follows width × (0.2 − 0.032 × 2) / 2; for a width of 320 that is
        // 21.76 px.
        a.findViewById(R.id.iv_size03).performClick();
        assertEquals(width * (0.2f - 0.032f * 2) / 2, paint.getStrokeWidth(), 0.01);

        // Child 8 selects a glitter particle drawable as the brush, and the stroke paints with it.
        child(R.id.polishTopScrollViewLayout, 8).performClick();
        assertEquals(R.drawable.glitter_particle1, Nails.getInstance().getActiveDrawableId());
        stroke();

        // Palette 8 is glitter and thin: a thin colour forces brush size 5.
        child(R.id.polishTopScrollViewLayout, 7).performClick();
        ((ViewGroup) child(R.id.polishPaletteScrollViewLayout, 0)).getChildAt(0).performClick();
        // A glitter colour clears the particle drawable and sets the glitter flag; size 5 gives
        // width × 0.04 / 2, which is 6.4 px for a width of 320.
        assertEquals(0, Nails.getInstance().getActiveDrawableId());
        assertTrue(Nails.getInstance().isColorIsGlitter());
        assertEquals(5, Nails.getInstance().getActiveBrushSize());
        assertEquals(width * (0.2f - 0.032f * 5) / 2, paint.getStrokeWidth(), 0.01);

        stroke();
        // Each glitter shown is a child of glitterMainLayout with a matching entry in Nails, so
        // the two counts agree.
        int glitters = ((ViewGroup) a.findViewById(R.id.glitterMainLayout)).getChildCount();
        assertTrue(glitters > 0);
        assertEquals(glitters, Nails.getInstance().getGlitters().size());

        // A palette left open when the game screen closes does not stop the next screen's.
        child(R.id.polishTopScrollViewLayout, 5).performClick();
        // The palette from child 5 is still open when the screen is destroyed; after reopening,
        // child 3, palette 4, still opens its palette.
        controller.pause().stop().destroy();
        open();
        goTo(NailMode.NailModePaint);
        child(R.id.polishTopScrollViewLayout, 3).performClick();
        assertNotNull(a.findViewById(R.id.polishPaletteScrollView));
    }

    @Test
    public void dryerDriesTheNailsAndOnlyThenShowsNext() throws Exception {
        open();
        goTo(NailMode.NailModeDry);
        ImageView nextButton = a.findViewById(R.id.next_btn);
        // Hidden in the dry mode until drying ends, and a push on it while hidden leaves the mode
        // as it is.
        assertEquals(View.GONE, nextButton.getVisibility());
        a.pushNextScreen(nextButton);
        assertEquals(NailMode.NailModeDry, a.nailMode);

        dryer().performClick();
        // Drying starts on the click; Nails reports the nails dry after the three-second wait,
        // with the dryer image back to off.
        assertTrue(DryHandler.nailsAreDrying());
        assertFalse(Nails.getInstance().getDryed());
        idle(3000);
        assertTrue(Nails.getInstance().getDryed());
        assertEquals(R.drawable.nail_dryer_off, resourceOf(a.findViewById(R.id.nailDryerImageView)));
        assertEquals(View.VISIBLE, nextButton.getVisibility());
        next();
        assertEquals(NailMode.NailModeDecorate, a.nailMode);
    }

    @Test
    public void gemIsAddedDraggedRotatedRecolouredAndClosed() throws Exception {
        open();
        goTo(NailMode.NailModeDecorate);
        assertNotNull(Nails.getInstance().getNailColor());
        assertEquals(10, ((ViewGroup) a.findViewById(R.id.decorateTopScrollViewLayout)).getChildCount());

        child(R.id.decorateTopScrollViewLayout, 1).performClick();
        // Child 1 opens the second gem palette with 32 gems; picking position 4 hides the list and
        // adds a decoration and its view.
        RecyclerView gems = a.findViewById(R.id.gemsRecyclerView);
        assertEquals(View.VISIBLE, gems.getVisibility());
        assertEquals(32, gems.getAdapter().getItemCount());
        idle();
        gems.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle(500);
        assertEquals(View.GONE, gems.getVisibility());
        Decoration decoration = Nails.getInstance().getDecorations().get(0);
        assertEquals("gem02_05_01", decoration.getImageName());
        ScalableImageView gem = (ScalableImageView) child(R.id.decoratesMainLayout, 0);

        float centerX = decoration.getCenterX();
        touch(gem, MotionEvent.ACTION_DOWN, 100, 100);
        touch(gem, MotionEvent.ACTION_MOVE, 132, 100);
        touch(gem, MotionEvent.ACTION_UP, 132, 100);
        // The centre is kept as a fraction of the display width: a 32 px drag at a width of 320
        // moves it by 0.1.
        assertEquals(centerX + 32f / Constants.kDisplayWidth, decoration.getCenterX(), 1e-4);

        View rotate = gem.findViewById(R.id.rotate_control_button);
        // The gem's pivot in its parent's coordinates; the rotate and scale touches are placed
        // around it.
        float cx = gem.getX() + gem.getPivotX(), cy = gem.getY() + gem.getPivotY();
        // Moving from 50 px right of the pivot to 50 px below it is a quarter turn, 90 degrees.
        touch(rotate, MotionEvent.ACTION_DOWN, cx + 50, cy);
        touch(rotate, MotionEvent.ACTION_MOVE, cx, cy + 50);
        touch(rotate, MotionEvent.ACTION_UP, cx, cy + 50);
        assertEquals(90f, decoration.getRotation(), 0.01);

        View scale = gem.findViewById(R.id.scale_control_button);
        // The finger moves from 50√2 to 100√2 px from the pivot; the asserted width is (int)
        // 170.71, that is 170.
        touch(scale, MotionEvent.ACTION_DOWN, cx + 50, cy + 50);
        touch(scale, MotionEvent.ACTION_MOVE, cx + 100, cy + 100);
        idle();
        touch(scale, MotionEvent.ACTION_UP, cx + 100, cy + 100);
        assertEquals((int) (100 * (1 + 1 / Math.sqrt(2))), decoration.getDecorationWidth());

        View colour = gem.findViewById(R.id.color_control_button);
        touch(colour, MotionEvent.ACTION_DOWN, 0, 0);
        SeekBar bar = a.findViewById(R.id.seekbar);
        // Progress 75 gives hue 0.25, and the background test shows that 50 gives 0.
        bar.setProgress(75);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0.25f, gem.getHue(), 0);
        // The decoration's stored hue is checked after the colour control has been touched again.
        touch(colour, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(0.25f, decoration.getHue(), 0);

        // Two fingers turned by 45 degrees twice turn the gem by 90.
        for (int degrees = 45; degrees <= 135; degrees += 45) {
            // The call at 45 sets the starting angle, so the turns to 90 and 135 are what count;
            // added to the 90 from the rotate control, the gem ends at 180.
            twoFingers(gem, degrees);
        }
        assertEquals(180f, gem.getRotation(), 0.5);

        // Closing removes both the gem view and its decoration, leaving none of either.
        touch(gem.findViewById(R.id.close_control_button), MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.decoratesMainLayout)).getChildCount());
        assertTrue(Nails.getInstance().getDecorations().isEmpty());
    }

    @Test
    public void backgroundTapResetsTheHueAndTheHueBarRecoloursItStoresItAndALengthChangeKeepsIt() throws Exception {
        open();
        next();
        // A length is picked on the way, so that the hue is later checked across a change of
        // length.
        child(R.id.topScrollViewLayout, 1).performClick();
        goTo(NailMode.NailModeBackground);
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.topScrollViewLayout)).getChildCount());
        FilterableImageView background = a.findViewById(R.id.backgroundImageView);
        SeekBar bar = a.findViewById(R.id.seekbar);

        // Tapping a background sets it, puts the hue bar back to the middle, 50, and sets the
        // view's hue to 0.
        child(R.id.topScrollViewLayout, 2).performClick();
        assertEquals(2, Nails.getInstance().getNailBackground());
        assertEquals(R.drawable.mask01_2, resourceOf(background));
        assertEquals(50, bar.getProgress());
        assertEquals(0f, background.getHue(), 0);

        // Progress 75 gives hue 0.25, and the image is no longer the plain resource, which shows
        // that it was recoloured.
        bar.setProgress(75);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0.25f, background.getHue(), 0);
        assertNotEquals(R.drawable.mask01_2, resourceOf(background));

        // Leaving the mode stores the hue in Nails and removes the bar.
        next();
        assertEquals(0.25f, Nails.getInstance().getBackgroundHue(), 0);
        assertNull(a.findViewById(R.id.seekbar));

        // Back steps down to the length mode, where tapping length 0 keeps hue 0.25 on the
        // background and does not show the plain image.
        while (a.nailMode != NailMode.NailModeLength) {
            a.backClick(null);
        }
        child(R.id.topScrollViewLayout, 0).performClick();
        assertEquals(0.25f, background.getHue(), 0);
        assertNotEquals(R.drawable.mask00_2, resourceOf(background));
    }

    @Test
    public void resultSavesTheDesignSharesByMailAndOpensTheList() throws Exception {
        open();
        goTo(NailMode.NailModeResult);
        assertEquals(View.VISIBLE, a.findViewById(R.id.result_buttons).getVisibility());

        // Save writes the title image and nail colour files, keeps the title bitmap usable, leaves
        // the design unnamed, and opens the list flagged as a new nail.
        a.findViewById(R.id.btnSave).performClick();
        Nails nails = Nails.getInstance();
        assertTrue(new File(nails.getTitleImagePath()).exists());
        assertFalse(nails.getTitleImage().isRecycled());
        assertTrue(new File(nails.getNailColorPath()).exists());
        assertNull(nails.getNailName());
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(NailsListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("new_nail", false));

        ((ViewGroup) a.findViewById(R.id.result_buttons)).getChildAt(2).performClick();
        // The third result button opened the list again, this time without the new-nail flag.
        assertFalse(shadowOf(a).getNextStartedActivity().getBooleanExtra("new_nail", true));

        // Storage is granted first, so share goes straight to a chooser holding the mail intent,
        // whose stream URI ends in /1, the image registered just below.
        shadowOf((Application) a.getApplicationContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream screenshot = mediaStoreImage(1);
        a.findViewById(R.id.share).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/1"));
        assertTrue(screenshot.size() > 0);
    }

    @Test
    public void cottonErasesGlittersAndKnocksGemsOffAndNextStartsAFreshDesign() throws Exception {
        open();
        // Set before the design is made, to check that starting afresh keeps the skin.
        Nails.getInstance().setSkinColor(4);
        goTo(NailMode.NailModePaint);
        // Palette 6's first colour leaves glitter views after the stroke, which the cotton must
        // then erase.
        child(R.id.polishTopScrollViewLayout, 5).performClick();
        ((ViewGroup) child(R.id.polishPaletteScrollViewLayout, 0)).getChildAt(0).performClick();
        stroke();
        ViewGroup glitters = a.findViewById(R.id.glitterMainLayout);
        assertTrue(glitters.getChildCount() > 0);
        goTo(NailMode.NailModeDecorate);
        addGem(1, 0);
        assertEquals(1, Nails.getInstance().getDecorations().size());

        goTo(NailMode.NailModeClean);
        // The cotton's eraser is an eighth of the display width, 40 px for a width of 320.
        assertEquals(Constants.kDisplayWidth / 8, Nails.getInstance().getPaintingView().getClean().getStrokeWidth(), 0);
        View cotton = a.findViewById(R.id.cottonImgView);
        touch(cotton, MotionEvent.ACTION_DOWN, 40, 160);
        // Sweeps rows y = 40 to 380 and columns x = 0 to 320 in 20 px steps, 18 × 17 = 306 moves.
        for (int y = 40; y < 400; y += 20) {
            for (int x = 0; x <= 320; x += 20) {
                touch(cotton, MotionEvent.ACTION_MOVE, x, y);
            }
        }
        touch(cotton, MotionEvent.ACTION_UP, 320, 400);
        assertEquals(0, glitters.getChildCount());
        assertTrue(Nails.getInstance().getGlitters().isEmpty());
        assertTrue(Nails.getInstance().getDecorations().isEmpty());

        // Next from the clean mode starts a fresh design in the first mode: the skin stays 4,
        // while drying, shine, colour and gems are reset.
        next();
        assertEquals(NailMode.NailModeSkintone, a.nailMode);
        Nails nails = Nails.getInstance();
        assertEquals(4, nails.getSkinColor());
        assertFalse(nails.getDryed());
        assertEquals(0f, nails.getNailShine(), 0);
        assertNull(nails.getNailColor());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.decoratesMainLayout)).getChildCount());
    }

    @Test
    public void backStepsToThePreviousModeAndALoadedDesignIsAppliedOnResume() throws Exception {
        open();
        // Back in the first mode leaves the mode where it is.
        a.backClick(null);
        assertEquals(NailMode.NailModeSkintone, a.nailMode);
        goTo(NailMode.NailModeDry);
        // Back while the dryer runs goes to the paint mode, stops the drying and shows next again.
        dryer().performClick();
        idle();
        a.backClick(null);
        assertEquals(NailMode.NailModePaint, a.nailMode);
        assertFalse(DryHandler.nailsAreDrying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.next_btn).getVisibility());
        idle(3000);
        // The back key steps back as backClick does, here from paint to buff.
        backKey();
        assertEquals(NailMode.NailModeBuff, a.nailMode);

        goTo(NailMode.NailModeResult);
        ((ViewGroup) a.findViewById(R.id.result_buttons)).getChildAt(2).performClick();
        // While the screen is paused, the design in Nails is changed and flagged to load; resume
        // applies it and clears the flag, and shine 0.5 gives alpha 127, from 127.5.
        controller.pause();
        Nails.getInstance().setSkinColor(5);
        Nails.getInstance().setNailShine(0.5f);
        Nails.getInstance().setLoad(true);
        controller.resume();
        assertEquals(R.drawable.skin05, resourceOf(a.findViewById(R.id.skinImageView)));
        assertEquals(127, ((ImageView) a.findViewById(R.id.shineImageView)).getImageAlpha());
        assertFalse(Nails.getInstance().shouldLoad());

        // The back key in the first mode finishes the screen.
        while (a.nailMode != NailMode.NailModeSkintone) {
            a.backClick(null);
        }
        backKey();
        assertTrue(a.isFinishing());
    }

    /**
     * A long press on share opens the menu, and the latest dialog is taken to be that menu.
     */
    private AlertDialog shareMenu() {
        assertTrue(a.findViewById(R.id.share).performLongClick());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Title and message joined with ": ", the same form the offline test builds its expected text
     * in.
     */
    private String latestAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
    }

    @Test
    public void shareMenuOpensOnTheShareButtonAndMailsTheScreenshotOnceStorageIsAllowed() throws Exception {
        open();
        goTo(NailMode.NailModeResult);
        AlertDialog menu = shareMenu();
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(3, items.getCount());
        assertEquals("Mail Facebook Instagram", items.getItem(0) + " " + items.getItem(1) + " " + items.getItem(2));

        ByteArrayOutputStream screenshot = mediaStoreImage(1);
        // Mail without storage permission asks for it with request code 1; the test grants it and
        // delivers the result itself, after which the mail chooser starts and the screenshot is
        // written.
        shadowOf(menu).clickOnItem(0);
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf((Application) a.getApplicationContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(screenshot.size() > 0);
    }

    @Test
    public void shareMenuSaysSoWithoutTheFacebookOrInstagramApp() throws Exception {
        open();
        goTo(NailMode.NailModeResult);
        shadowOf((Application) a.getApplicationContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checks on and no app registered for them, items 1 and 2 each end in a
        // not-installed alert.
        shadowOf((Application) a.getApplicationContext()).checkActivities(true);
        mediaStoreImage(1);

        shadowOf(shareMenu()).clickOnItem(1);
        assertTrue(latestAlert(), latestAlert().startsWith("Facebook app not installed"));
        shadowOf(shareMenu()).clickOnItem(2);
        assertTrue(latestAlert(), latestAlert().contains("instagram application"));
    }

    @Test
    public void offlineTheShareButtonAndEachShareItemShowTheOfflineDialog() throws Exception {
        open();
        goTo(NailMode.NailModeResult);
        // No active network makes the screen treat the device as offline.
        shadowOf((ConnectivityManager) a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        String offline = a.getString(R.string.offline) + ": " + a.getString(R.string.check_connection);
        a.findViewById(R.id.share).performClick();
        assertEquals(offline, latestAlert());
        for (int item = 0; item < 3; item++) {
            // Cleared, so the alert read is the one this item raised and not the one before.
            ShadowAlertDialog.reset();
            shadowOf(shareMenu()).clickOnItem(item);
            assertEquals(offline, latestAlert());
        }
        // While offline, no activity is started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void tabletGemButtonElevenOpensTheStoreOrTheWebStoreWithoutAStoreApp() throws Exception {
        // A 600 dp wide screen adds an eleventh decorate button, child 10, which links to the
        // store.
        RuntimeEnvironment.setQualifiers("w600dp-h960dp");
        open();
        goTo(NailMode.NailModeDecorate);
        assertEquals(11, ((ViewGroup) a.findViewById(R.id.decorateTopScrollViewLayout)).getChildCount());
        View store = child(R.id.decorateTopScrollViewLayout, 10);
        store.performClick();
        // With no activity checks the market URI is started directly, and the gem list stays
        // hidden.
        assertEquals("market://details?id=com.example.moregames", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, a.findViewById(R.id.gemsRecyclerView).getVisibility());

        // With checks on and a browser registered only for the web address, the button falls back
        // to that address.
        shadowOf((Application) a.getApplicationContext()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.moregames"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, browser);
        store.performClick();
        assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());

        // With another palette open, the store button still opens the store.
        child(R.id.decorateTopScrollViewLayout, 1).performClick();
        store.performClick();
        assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());
    }

    @Test
    public void aGemAddedAfterOneIsClosedMovesAlone() throws Exception {
        open();
        goTo(NailMode.NailModeDecorate);
        addGem(1, 0);
        addGem(1, 1);
        // Closing the first gem leaves the second at index 0 of the decorations, and the third,
        // added next, becomes child 1 of the layout.
        touch(child(R.id.decoratesMainLayout, 0).findViewById(R.id.close_control_button), MotionEvent.ACTION_DOWN, 0, 0);
        addGem(1, 2);
        Decoration second = Nails.getInstance().getDecorations().get(0);
        float centerX = second.getCenterX();

        View third = child(R.id.decoratesMainLayout, 1);
        // Dragging the third gem moves only that gem: the second keeps its centre, while the
        // third's centre changes.
        touch(third, MotionEvent.ACTION_DOWN, 100, 100);
        touch(third, MotionEvent.ACTION_MOVE, 132, 100);
        touch(third, MotionEvent.ACTION_UP, 132, 100);
        assertEquals(centerX, second.getCenterX(), 0);
        assertEquals("gem01_03_01", Nails.getInstance().getDecorations().get(1).getImageName());
        assertNotEquals(centerX, Nails.getInstance().getDecorations().get(1).getCenterX(), 0.01);
    }
}
