/*
 * Drives a step-by-step nail design screen. An enum of modes is walked forward by pushNextScreen
 * and backward by backClick or the back key, and after each step modeWasChanged empties both tool
 * frames and installs the panel for the new mode. The design lives in the Nails singleton, which
 * the handler classes and the painting view read and write. setNails pushes a stored design back
 * into the views, and onResume calls it when the singleton is flagged for loading. Square canvas
 * layers are sized after the first layout pass, and a background hue slider floats over the
 * content frame only in background mode. Finished designs are saved to a list screen or shared
 * through a context menu, and a native banner ad, occasional interstitials and the Facebook UI
 * helper are kept in step with the activity lifecycle.
 */
package com.ralnonix.nailstar.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.ralnonix.nailstar.NailsApplication;
import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.actionhandlers.BuffHandler;
import com.ralnonix.nailstar.actionhandlers.CleanHandler;
import com.ralnonix.nailstar.actionhandlers.DecorateHandler;
import com.ralnonix.nailstar.actionhandlers.DryHandler;
import com.ralnonix.nailstar.actionhandlers.NailsBackgroundHandler;
import com.ralnonix.nailstar.actionhandlers.NailsLengthHandler;
import com.ralnonix.nailstar.actionhandlers.PaintHandler;
import com.ralnonix.nailstar.actionhandlers.SkintoneHandler;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.filtering.HueSeekBarListener;
import com.ralnonix.nailstar.filtering.ImageFilterUtil;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.utils.BitmapUtils;
import com.ralnonix.nailstar.utils.CustomizeActivity;
import com.ralnonix.nailstar.utils.DisplayUtils;
import com.ralnonix.nailstar.utils.NailsUtil;
import com.ralnonix.nailstar.utils.Sounds;
import com.ralnonix.nailstar.views.FilterableImageView;
import com.ralnonix.nailstar.views.ScalableImageView;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Implements OnTouchListener so that drags on the buff and cotton tool images, and touches on
 * decorations in decorate mode, are routed through onTouch.
 */
public class NailActivity extends Activity implements View.OnTouchListener {
    /**
     * Shared design model; the static helpers below reach the same singleton through
     * Nails.getInstance().
     */
    private Nails nails = Nails.getInstance();
    /**
     * Current step. Change it only through pushNextScreen or backClick, which tidy up the old step
     * and then call modeWasChanged.
     */
    NailMode nailMode;
    /**
     * Panels for skintone, length, paint, decorate and background are inflated once and cached, so
     * their scroll contents and handler setup survive moving between steps; buff, dry and clean
     * panels are inflated anew on each visit.
     */
    RelativeLayout nailsLengthTool;
    RelativeLayout skintoneTool;
    RelativeLayout paintTool;
    RelativeLayout decorateTool;
    RelativeLayout nailsBackgroundTool;
    /**
     * Inflated hue slider for background mode. It stays null until background mode is first
     * entered, and its progress is the value saved as the background hue.
     */
    View seekBar = null;
    ImageButton[] gemsButtons;
    /**
     * Passed with the permission request so that onRequestPermissionsResult knows which share to
     * resume once storage access is granted.
     */
    private final static int REQUEST_CODE_EMAIL = 1;
    private final static int REQUEST_CODE_INSTAGRAM = 2;
    /**
     * Last positions of the draggable buff and cotton tools, reapplied when their freshly inflated
     * panels are shown again.
     */
    private RelativeLayout.LayoutParams buffLayoutParams = null;
    private RelativeLayout.LayoutParams cottonLayoutParams = null;
    /**
     * Cleared once an interstitial has loaded and been shown; set again when the flow wraps back
     * to the skintone step.
     */
    private boolean showInterstitialAds = true;
    private InterstitialAd interstitial;
    private NativeExpressAdView neav;
    private View logo;
    /**
     * Facebook SDK helper that must receive every lifecycle call and activity result so its share
     * dialogs can report back.
     */
    private UiLifecycleHelper uiHelper;

    /**
     * Sets up sounds, the Facebook helper and the first skintone step, then loads the native
     * banner ad. The logo takes the banner slot's height and stays visible until an ad arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nail);

        BitmapUtils.setActivityBackground(this);

        Log.e("screen", "Width = " + DisplayUtils.getScreenWidth(this) + "; Height = " + DisplayUtils.getScreenHeight(this));
        Log.e("isTablet", Boolean.toString(getResources().getBoolean(R.bool.isTablet)));
        Log.e("device", getString(R.string.device_type));
        Log.e("x", Integer.toString(getResources().getInteger(R.integer.x)));
        Sounds.getInstance().initSounds();

        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        // Every session starts at the skintone step, which also makes modeWasChanged hide the back
        // button.
        nailMode = NailMode.NailModeSkintone;
        ((NailsApplication) getApplication()).sendEvent("Mode: " + NailMode.NailModeSkintone);

        setResultViewButtons(false);
        // A long press on the share view opens the menu inflated in onCreateContextMenu.
        registerForContextMenu(findViewById(R.id.share));

        gemsButtons = new ImageButton[32];
        // Runs after setResultViewButtons and before customizeActivity, which reads nailMode and
        // the tools attached here.
        modeWasChanged();

        customizeActivity();

        neav = (NativeExpressAdView) findViewById(R.id.neav);
        AdRequest request = new AdRequest.Builder().build();
        neav.loadAd(request);
        // The listener is set before logo is assigned below, but it only fires after an ad has
        // loaded, by which time onCreate has finished.
        neav.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                logo.setVisibility(View.GONE);
            }
        });

        logo = findViewById(R.id.logo);

        ViewGroup.LayoutParams params = logo.getLayoutParams();
        // Giving the logo the smart banner height keeps the layout from shifting when the ad
        // replaces it.
        params.height = AdSize.SMART_BANNER.getHeightInPixels(this);
        logo.setLayoutParams(params);

        manageSquareView();
    }

    /**
     * Makes six stacked canvas layers square, each as tall as the screen is wide, and places them
     * directly under the top navigation bar. The work is posted to the navigation view so it runs
     * after layout, when getY and getHeight return real values. For example, a bar at y 0 with
     * height 120 on a 1080 px wide screen puts every layer at y 120 with height 1080.
     */
    private void manageSquareView() {
        final int screenWidth = DisplayUtils.getScreenWidth(this);
        final View topNavigationView = findViewById(R.id.horizontal_navigation_view);
        topNavigationView.post(new Runnable() {
            @Override
            public void run() {
                // Stored globally because addBackgroundHueBar positions the slider relative to
                // this same top edge.
                Constants.squareViewY = (int) topNavigationView.getY() + topNavigationView.getHeight();
                ImageView nailImageView = (ImageView) findViewById(R.id.nailImageView);
                ViewGroup.LayoutParams nailImageViewParams = nailImageView.getLayoutParams();
                nailImageViewParams.height = screenWidth;
                nailImageView.setLayoutParams(nailImageViewParams);
                nailImageView.setY(Constants.squareViewY);

                LinearLayout paintLayout = (LinearLayout) findViewById(R.id.paintLayout);
                ViewGroup.LayoutParams paintLayoutParams = paintLayout.getLayoutParams();
                paintLayoutParams.height = screenWidth;
                paintLayout.setLayoutParams(paintLayoutParams);
                paintLayout.setY(Constants.squareViewY);

                RelativeLayout glitterMainLayout = (RelativeLayout) findViewById(R.id.glitterMainLayout);
                ViewGroup.LayoutParams glitterMainLayoutParams = glitterMainLayout.getLayoutParams();
                glitterMainLayoutParams.height = screenWidth;
                glitterMainLayout.setLayoutParams(glitterMainLayoutParams);
                glitterMainLayout.setY(Constants.squareViewY);

                ImageView shineImageView = (ImageView) findViewById(R.id.shineImageView);
                ViewGroup.LayoutParams shineImageViewParams = shineImageView.getLayoutParams();
                shineImageViewParams.height = screenWidth;
                shineImageView.setLayoutParams(shineImageViewParams);
                shineImageView.setY(Constants.squareViewY);

                FilterableImageView backgroundImageView = (FilterableImageView) findViewById(R.id.backgroundImageView);
                ViewGroup.LayoutParams backgroundImageViewParams = backgroundImageView.getLayoutParams();
                backgroundImageViewParams.height = screenWidth;
                backgroundImageView.setLayoutParams(backgroundImageViewParams);
                backgroundImageView.setY(Constants.squareViewY);

                ImageView skinImageView = (ImageView) findViewById(R.id.skinImageView);
                ViewGroup.LayoutParams skinImageViewParams = skinImageView.getLayoutParams();
                skinImageViewParams.height = screenWidth;
                skinImageView.setLayoutParams(skinImageViewParams);
                skinImageView.setY(Constants.squareViewY);
            }
        });
    }

    /**
     * The banner ad and the logo placeholder share one slot, so these two methods always swap
     * their visibility together.
     */
    private void hideAdBanner() {
        logo.setVisibility(View.VISIBLE);
        neav.setVisibility(View.GONE);
    }

    private void showAdBanner() {
        logo.setVisibility(View.GONE);
        neav.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up a resource id by name and type in this app's package; the platform returns 0 when
     * no such resource exists.
     */
    public static int getResourceId(Context ctx, String pVariableName, String pResourcename) {
        return ctx.getResources().getIdentifier(pVariableName, pResourcename, ctx.getPackageName());
    }

    /**
     * Hands the canvas views to CustomizeActivity so it can apply the stored design, then sets
     * whether decorations can be clicked in the current mode. Any exception raised along the way
     * finishes the activity instead of leaving a half-built screen.
     */
    public void customizeActivity() {
        try {
            ImageView skinImageView = (ImageView) findViewById(R.id.skinImageView);
            FilterableImageView backgroundImageView = (FilterableImageView) findViewById(R.id.backgroundImageView);
            ImageView shineImageView = (ImageView) findViewById(R.id.shineImageView);
            FrameLayout bitmapLayout = (FrameLayout) findViewById(R.id.decoratesMainLayout);
            LinearLayout paintLayout = (LinearLayout) findViewById(R.id.paintLayout);
            RelativeLayout glitterMainLayout = (RelativeLayout) findViewById(R.id.glitterMainLayout);

            // Gives the painting view its glitter container before the design is applied.
            nails.getPaintingView().setRlGlitter(glitterMainLayout);

            CustomizeActivity customizeActivity = new CustomizeActivity(this);
            customizeActivity.setInitialViewsParameters(nails, skinImageView, backgroundImageView, shineImageView, paintLayout, bitmapLayout, glitterMainLayout);
            manageClickableViews();

            // In the dry step the next button stays hidden until the nails are dried. This matches
            // modeWasChanged, and pushNextScreen refuses to advance before then.
            if (nailMode.equals(NailMode.NailModeDry)) {
                ImageView nextButton = (ImageView) findViewById(R.id.next_btn);
                if (nails.getDryed()) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Returns true only for touches it consumes: drags on the buff image in buff mode, every touch
     * in decorate mode, and drags on the cotton image in clean mode. Anything else returns false
     * so normal handling continues.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (nailMode == NailMode.NailModeBuff) {
            ImageView buffImgView = (ImageView) findViewById(R.id.buffImgView);

            if (v.equals(buffImgView)) {
                ImageView imageView = (ImageView) findViewById(R.id.shineImageView);
                FrameLayout toolsTopLayout = (FrameLayout) findViewById(R.id.toolsTopLayout);

                // BuffHandler moves the tool within the top tool area's size and applies shine to
                // the shine layer. A null result leaves the last stored position in place.
                RelativeLayout.LayoutParams newLayoutParams = BuffHandler.buffNails(v, event, this, imageView, toolsTopLayout.getWidth(), toolsTopLayout.getHeight());
                if (newLayoutParams != null) {
                    buffLayoutParams = newLayoutParams;
                }

                return true;
            }
        } else if (nailMode == NailMode.NailModeDecorate) {
            // Decorations get their own touch events; touches on any other view are still
            // swallowed in this mode.
            if (v instanceof ScalableImageView) {
                v.onTouchEvent(event);
            }
            return true;
        } else if (nailMode == NailMode.NailModeClean) {
            ImageView cotton = (ImageView) findViewById(R.id.cottonImgView);

            if (v.equals(cotton)) {
                FrameLayout bitmapLayout = (FrameLayout) findViewById(R.id.decoratesMainLayout);
                FrameLayout toolsTopLayout = (FrameLayout) findViewById(R.id.toolsTopLayout);

                // Follows the same pattern as buffing, except that the cotton works on the
                // decoration layer; its position is kept for the next clean step.
                RelativeLayout.LayoutParams newLayoutParams = CleanHandler.cleanNails(v, event, this, bitmapLayout, toolsTopLayout.getWidth(), toolsTopLayout.getHeight());
                if (newLayoutParams != null) {
                    cottonLayoutParams = newLayoutParams;
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the tools for nailMode. Both tool frames are emptied, decorations are made
     * clickable only in decorate mode, and the hue slider is detached with its value saved when
     * the new mode is not background; then the new mode's panel is attached. Each panel is added
     * to the hierarchy before findViewById looks up its children, since those lookups only search
     * attached views.
     */
    private void modeWasChanged() {
        FrameLayout toolsBottomLayout = (FrameLayout) findViewById(R.id.toolsLayout);
        toolsBottomLayout.removeAllViews();
        FrameLayout toolsTopLayout = (FrameLayout) findViewById(R.id.toolsTopLayout);
        toolsTopLayout.removeAllViews();

        Log.i("nailMode", nailMode.name());

        manageClickableViews();

        // The slider lives in the content frame, not in the tool frames, so it needs its own
        // removal. Its progress becomes a hue centred on zero: progress 75 gives 0.75 - 0.5 =
        // 0.25, and 0 gives -0.5.
        if (nailMode != NailMode.NailModeBackground && seekBar != null) {
            FrameLayout layout = (FrameLayout) findViewById(android.R.id.content);
            layout.removeView(seekBar);
            SeekBar seekbar = (SeekBar) seekBar.findViewById(R.id.seekbar);
            int progress = seekbar.getProgress();

            float backgroundHue = ((float) progress / 100) - 0.5f;
            nails.setBackgroundHue(backgroundHue);
        }

        if (nailMode == NailMode.NailModeSkintone) {
            findViewById(R.id.back_btn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
        }
        // Changing tool components according to selection
        switch (nailMode) {
            case NailModeSkintone:
                // On the first visit the shared top navigation layout is inflated and filled
                // through the handler; later visits only reattach the cached panel.
                if (skintoneTool == null) {
                    skintoneTool = (RelativeLayout) getLayoutInflater().inflate(R.layout.tools_top_navigation, null);
                    toolsTopLayout.addView(skintoneTool);

                    findViewById(R.id.horizontal_navigation_view).setBackgroundColor(ContextCompat.getColor(this, R.color.purple));
                    SkintoneHandler.initSkintoneTools(this, (LinearLayout) findViewById(R.id.topScrollViewLayout));
                } else {
                    toolsTopLayout.addView(skintoneTool);
                }
                break;
            case NailModeLength:
                if (nailsLengthTool == null) {
                    nailsLengthTool = (RelativeLayout) getLayoutInflater().inflate(R.layout.tools_top_navigation, null);
                    toolsTopLayout.addView(nailsLengthTool);

                    findViewById(R.id.horizontal_navigation_view).setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
                    NailsLengthHandler.initNailsLengthTools(this, (LinearLayout) findViewById(R.id.topScrollViewLayout));
                } else {
                    toolsTopLayout.addView(nailsLengthTool);
                }
                break;
            case NailModeBuff:
                // The buff panel is inflated on every visit, so its image's position comes from
                // buffLayoutParams after the first time.
                RelativeLayout buffLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.tools_buff, null);
                toolsBottomLayout.addView(buffLayout);
                ImageView buffImageView = (ImageView) findViewById(R.id.buffImgView);
                buffImageView.setOnTouchListener(this);

                if (buffLayoutParams == null) {
                    // On the first visit the margins are clamped with Math.min, so they are never
                    // positive. A 1000 px wide area with a 200 px tool at left margin 100 gives
                    // right 700, which is stored as 0; only a tool overhanging the edge keeps a
                    // negative margin.
                    RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) buffImageView.getLayoutParams();

                    int right = toolsTopLayout.getWidth() - newLayoutParams.width - newLayoutParams.leftMargin;
                    newLayoutParams.rightMargin = Math.min(right, 0);

                    int bottom = toolsTopLayout.getHeight() - newLayoutParams.height - newLayoutParams.topMargin;
                    newLayoutParams.bottomMargin = Math.min(bottom, 0);

                    buffLayoutParams = newLayoutParams;
                } else {
                    buffImageView.setLayoutParams(buffLayoutParams);
                }
                break;
            case NailModePaint:
                if (paintTool == null) {
                    paintTool = (RelativeLayout) getLayoutInflater().inflate(R.layout.tools_paint, null);
                    toolsTopLayout.addView(paintTool);

                    LinearLayout polishTopScrollLayout = (LinearLayout) findViewById(R.id.polishTopScrollViewLayout);
                    ImageView colorPalette = (ImageView) findViewById(R.id.polishPaletteImageView);
                    LinearLayout colorPaletteLayout = (LinearLayout) findViewById(R.id.polishPaletteScrollViewLayout);
                    ScrollView colorPaletteScroll = (ScrollView) findViewById(R.id.polishPaletteScrollView);

                    PaintHandler.initPaintTools(this, (LinearLayout) findViewById(R.id.polishScrollsLayout), colorPaletteScroll, colorPalette,
                            polishTopScrollLayout, colorPaletteLayout, paintTool);
                } else {
                    toolsTopLayout.addView(paintTool);
                }

                // Entering paint mode turns drawing on; pushNextScreen and backClick switch it off
                // again when leaving.
                nails.getPaintingView().setPaintMode(Constants.PaintMode.PaintModeDraw);
                nails.getPaintingView().setBasicBackground();
                PaintHandler.setBrush();
                break;
            case NailModeDry:
                // The dry panel and its background are rebuilt on every visit, and leaving the
                // step empties dryToolBackground again.
                ConstraintLayout dryLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.tools_dry, null);
                toolsBottomLayout.addView(dryLayout);

                FrameLayout dryToolBackground = (FrameLayout) findViewById(R.id.dryToolBackground);
                dryToolBackground.removeAllViews();

                RelativeLayout dryLayoutBackground = (RelativeLayout) getLayoutInflater().inflate(R.layout.tools_dry_bg, null);
                dryToolBackground.addView(dryLayoutBackground);

                ImageView nextButton = (ImageView) findViewById(R.id.next_btn);
                if (nails.getDryed()) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                }
                break;
            case NailModeDecorate:
                if (decorateTool == null) {
                    decorateTool = (RelativeLayout) getLayoutInflater().inflate(R.layout.tools_decorate, null);
                    toolsTopLayout.addView(decorateTool);

                    LinearLayout decorateTopScrollLayout = (LinearLayout) findViewById(R.id.decorateTopScrollViewLayout);
                    LinearLayout decorateScrollsLayout = (LinearLayout) findViewById(R.id.decorateScrollsLayout);
                    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.decoratesMainLayout);
                    RecyclerView gemsRecyclerView = (RecyclerView) findViewById(R.id.gemsRecyclerView);
                    // The gem list is drawn with a software layer, set once when the decorate
                    // panel is first built.
                    gemsRecyclerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                    DecorateHandler.initDecorateTools(this, decorateScrollsLayout, decorateTopScrollLayout, frameLayout, gemsRecyclerView);
                } else {
                    toolsTopLayout.addView(decorateTool);
                }

                // Every entry to decorate mode renders the painting view into the model's nail
                // colour, recycling the previous snapshot.
                setNailColorBitmap();
                break;
            case NailModeBackground:
                if (nailsBackgroundTool == null) {
                    nailsBackgroundTool = (RelativeLayout) getLayoutInflater().inflate(R.layout.tools_top_navigation, null);
                    // The slider is created before the panel is attached. On later visits the same
                    // slider view is re-added to the content frame, because leaving the step
                    // removed it.
                    addBackgroundHueBar();

                    toolsTopLayout.addView(nailsBackgroundTool);

                    findViewById(R.id.horizontal_navigation_view).setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
                    NailsBackgroundHandler.initNailsBackgroundTools(this, (LinearLayout) findViewById(R.id.topScrollViewLayout));
                } else {
                    toolsTopLayout.addView(nailsBackgroundTool);

                    FrameLayout layout = (FrameLayout) findViewById(android.R.id.content);
                    layout.addView(seekBar);
                }
                // Result buttons are hidden here because this step is also reached by going back
                // from the result step.
                setResultViewButtons(false);
                break;
            case NailModeResult:
                setResultViewButtons(true);
                break;
            case NailModeClean:
                RelativeLayout cleanLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.tools_clean, null);
                toolsTopLayout.addView(cleanLayout);

                ImageView cleanImageView = (ImageView) findViewById(R.id.cottonImgView);
                cleanImageView.setOnTouchListener(this);

                if (cottonLayoutParams == null) {
                    cottonLayoutParams = (RelativeLayout.LayoutParams) cleanImageView.getLayoutParams();
                } else {
                    cleanImageView.setLayoutParams(cottonLayoutParams);
                }

                // Clean mode paints with a transparent colour and a wide stroke: an eighth of the
                // display width on phones and a sixteenth on tablet layouts. With integer
                // division, a width of 1080 gives 135 or 67.
                nails.getPaintingView().getPaint().setColor(Color.TRANSPARENT);
                float strokeWidth = Constants.kIsTabletLayout ? (Constants.kDisplayWidth / 16) : (Constants.kDisplayWidth / 8);
                nails.getPaintingView().getClean().setStrokeWidth(strokeWidth);
                break;

        }
    }

    /**
     * Opens the leaderboard screen and tells it whether to update scores; only an update opens
     * with the slide-up animation.
     */
    private void openLeaderboard(boolean update) {
        Intent intent = new Intent(this, LeaderboardActivity.class);

        intent.putExtra("UPDATE_LEADERBOARD", update);
        startActivity(intent);

        if (update) {
            overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
        }

    }

    /**
     * Inflates the hue slider, wires it to the background view through HueSeekBarListener, and
     * adds it over the whole content frame rather than inside the tool frames. It is first placed
     * just under the square canvas, and kept invisible until a posted pass, run once it has a
     * measured height, moves it and shows it.
     */
    private void addBackgroundHueBar() {
        seekBar = LayoutInflater.from(this).inflate(R.layout.custom_seek_bar, null);
        SeekBar seekbar = (SeekBar) seekBar.findViewById(R.id.seekbar);

        FilterableImageView backgroundImageView = (FilterableImageView) findViewById(R.id.backgroundImageView);
        HueSeekBarListener listener = new HueSeekBarListener(backgroundImageView);

        seekbar.setOnSeekBarChangeListener(listener);
        // A hue from -0.5 to 0.5 maps to progress as (hue + 0.5) * 100, so 0.25 becomes 75. The
        // second setProgress below overwrites this with the hue the background view holds.
        seekbar.setProgress((int) ((nails.getBackgroundHue() + 0.5f) * 100f));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Constants.kDisplayWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        seekBar.setLayoutParams(params);

        int seekBarY = Constants.squareViewY + Constants.kDisplayWidth;
        final View bottomLayout = findViewById(R.id.bottom_layout);
        // A position past the top of bottom_layout would be covered, so the slider falls back to
        // the canvas top.
        if (seekBarY > bottomLayout.getY()) {
            seekBarY = Constants.squareViewY;
        }
        seekBar.setY(seekBarY);
        seekBar.setVisibility(View.INVISIBLE);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.color_slider_btn);
        // The thumb is the slider button image scaled to 35 dp square.
        Bitmap btnBitmap = Bitmap.createScaledBitmap(bmp, DisplayUtils.dpToPx(this, 35), DisplayUtils.dpToPx(this, 35), false);
        bmp.recycle();
        seekbar.setThumb(new BitmapDrawable(getResources(), btnBitmap));
        seekbar.setProgress((int) ((backgroundImageView.getHue() + 0.5f) * 100f));

        FrameLayout layout = (FrameLayout) findViewById(android.R.id.content);
        layout.addView(seekBar);

        seekBar.post(new Runnable() {
            @Override
            public void run() {
                // Aligns the slider's bottom with the canvas bottom. A canvas at y 120 that is
                // 1080 tall, with a 90 px slider, puts it at y 1110; if that passes bottom_layout,
                // it sits at the canvas top instead.
                View child = findViewById(R.id.paintLayout);
                float newY = child.getY() + child.getHeight() - seekBar.getHeight();
                if (newY > bottomLayout.getY()) {
                    newY = child.getY();
                }
                seekBar.setY(newY);
                seekBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides the editing controls and seek bars of every decoration, allows clicks on them only in
     * decorate mode, then clicks and focuses the decoration frame. It runs before steps change,
     * saves, shares and list navigation, so each of these starts with the controls hidden.
     */
    private void manageClickableViews() {
        FrameLayout bitmapLayout = (FrameLayout) findViewById(R.id.decoratesMainLayout);

        if (bitmapLayout != null) {
            int childCount = bitmapLayout.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View view = bitmapLayout.getChildAt(i);

                if (view instanceof ScalableImageView) {
                    ScalableImageView scalableImageView = (ScalableImageView) view;

                    scalableImageView.hideControls();
                    scalableImageView.removeSeekBarIfExists();

                    if (nailMode == NailMode.NailModeDecorate) {
                        view.setClickable(true);
                    } else {
                        view.setClickable(false);
                    }
                }
            }

            bitmapLayout.performClick();
            bitmapLayout.requestFocus();
        }
    }

    /**
     * Renders a view at its current size into a new ARGB_8888 bitmap, laying the view out at the
     * origin first so it draws from 0,0. A view that has not been measured has zero width or
     * height, for which createBitmap throws.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getWidth(), v.getHeight());
        v.draw(c);
        return b;
    }

    /**
     * Replaces the model's nail colour with a fresh render of the painting view. The old bitmap is
     * recycled first, so nothing may keep using it after this call.
     */
    private static void setNailColorBitmap() {
        if (Nails.getInstance().getNailColor() != null) {
            Nails.getInstance().getNailColor().recycle();
        }

        Bitmap bitmap = loadBitmapFromView(Nails.getInstance().getPaintingView());
        Nails.getInstance().setNailColor(bitmap);
    }

    /**
     * Click handler for the dryer. It passes the on and off dryer drawables, looked up by name, to
     * DryHandler, then either requests an interstitial or, when Constants.kShowInterstitialAd is
     * false, sets that flag so the next dry requests one.
     */
    public void dryNails(View v) {
        ImageView dryNail = (ImageView) findViewById(R.id.nailDryerImageView);
        ImageView nextButon = (ImageView) findViewById(R.id.next_btn);

        int idOn = getResourceId(this, "nail_dryer_on", "drawable");
        int idOff = getResourceId(this, "nail_dryer_off", "drawable");

        DryHandler.dryNails(v, this, dryNail, nextButon, idOn, idOff);

        if (Constants.kShowInterstitialAd) {
            showInterstitialAd();
        } else {
            Constants.kShowInterstitialAd = true;
        }
    }

    /**
     * Shows or hides the result step's button bar and its background together. The final call
     * leaves the leaderboard button hidden in both cases.
     */
    private void setResultViewButtons(boolean show) {
        ImageView resultBtnsbg = (ImageView) findViewById(R.id.result_buttons_background);
        View resultButtons = findViewById(R.id.result_buttons);

        View leaderboard = findViewById(R.id.leaderboard);
        if (show) {
            resultBtnsbg.setVisibility(View.VISIBLE);
            resultButtons.setVisibility(View.VISIBLE);
            leaderboard.setVisibility(View.VISIBLE);
        } else {
            resultBtnsbg.setVisibility(View.GONE);
            resultButtons.setVisibility(View.GONE);
            leaderboard.setVisibility(View.GONE);
        }

        leaderboard.setVisibility(View.GONE);
    }

    public void shareClicked(View v) {
        manageClickableViews();
        shareOnEmail();
    }

    /**
     * Saves a screenshot and the nail colour under the model's title and colour keys, stamped in
     * the MMM dd, yyyy HH:mm pattern. It then clears the name and opens the list screen flagged as
     * a new nail. The view stays unclickable while this runs, and onResume also re-enables the
     * save button.
     */
    public void saveNails(View v) {
        v.setClickable(false);
        Nails.getInstance().setTimeStamp(new SimpleDateFormat("MMM dd, yyyy HH:mm").format(new Date()));
        Nails.getInstance().saveBitmapToFile(this, DecorateHandler.makeScreenshot(), Nails.TITLE_IMAGE, true);
        Nails.getInstance().saveBitmapToFile(this, Nails.getInstance().getNailColor(), Nails.NAIL_COLOR, true);
        Nails.getInstance().setNailName(null);

        manageClickableViews();

        Intent intent = new Intent(this, NailsListActivity.class);
        intent.putExtra("new_nail", true);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
        v.setClickable(true);
    }

    /**
     * Mail sharing needs a connection and, on API 23 and up, storage permission. When the
     * permission is missing, the mail is sent later from onRequestPermissionsResult.
     */
    private void shareOnEmail() {
        if (isNetworkAvailable()) {
            if (isStoragePermissionGranted(REQUEST_CODE_EMAIL)) {
                DecorateHandler.sendMail();
            }
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.offline))
                    .setMessage(getResources().getString(R.string.check_connection))
                    .setPositiveButton(getResources().getString(R.string.btnMessageOK), null)
                    .show();
        }
    }

    /**
     * Handles the share menu items, showing the offline dialog instead when there is no connected
     * network.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (isNetworkAvailable()) {
            int id = item.getItemId();
            if (id == R.id.mail) {
                if (isStoragePermissionGranted(REQUEST_CODE_EMAIL)) {
                    DecorateHandler.sendMail();
                }
                return true;
            }
            if (id == R.id.facebook) {
                postPhotoOnFacebook();

                return true;
            }
            if (id == R.id.instagram) {
                if (isStoragePermissionGranted(REQUEST_CODE_INSTAGRAM)) {
                    DecorateHandler.shareInstagram();
                }
                return true;
            }
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.offline))
                    .setMessage(getResources().getString(R.string.check_connection))
                    .setPositiveButton(getResources().getString(R.string.btnMessageOK), null)
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when storage can be written right away. On API 23 and up without the
     * permission, it starts the system request with the given code and returns false, leaving the
     * pending share to onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted(int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since each request asks for a single permission; a
        // denial or an empty result does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_CODE_EMAIL) {
                DecorateHandler.sendMail();
            }
            if (requestCode == REQUEST_CODE_INSTAGRAM) {
                DecorateHandler.shareInstagram();
            }
        }
    }


    /**
     * An empty active network result counts as offline, as does a network that is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.share, menu);
    }

    /**
     * Re-applies the design after returning from another activity, then lets the Facebook helper
     * route share results to dialogCallback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        customizeActivity();
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
    }

    /**
     * Advances one step. It refuses while the nails are still undried in the dry step, cleans up
     * the step being left, moves nailMode forward and rebuilds the tools. Wrapping from clean back
     * to skintone starts a new design: glitters are cleared, default values are loaded into the
     * singleton and applied, and interstitials are allowed again.
     */
    public void pushNextScreen(View v) {
        if (nailMode == NailMode.NailModeDry && !nails.getDryed()) {
            return;
        }

        manageClickableViews();
        playNextScreenAudio();

        if (nailMode == NailMode.NailModePaint) {
            nails.getPaintingView().setPaintMode(Constants.PaintMode.PaintModeNone);
        } else if (nailMode == NailMode.NailModeDry) {
            FrameLayout dryToolbackground = (FrameLayout) findViewById(R.id.dryToolBackground);
            dryToolbackground.removeAllViews();

            // Stops a running dryer so it does not carry on after the dry tools are removed.
            if (DryHandler.nailsAreDrying()) {
                DryHandler.stopDrying();
            }
        } else if (nailMode == NailMode.NailModeResult) {
            setResultViewButtons(false);
        }

        nailMode = nailMode.nextMode();
        if (nailMode == NailMode.NailModeSkintone) {
            showInterstitialAds = true;
            RelativeLayout glitterLayout = (RelativeLayout) findViewById(R.id.glitterMainLayout);
            CustomizeActivity.clearGlitters(glitterLayout);

            // setDefaultModel resets the singleton's values, and setNails then pushes them into
            // the views.
            NailsUtil nailsUtil = new NailsUtil(this, Nails.getInstance());
            nailsUtil.setDefaultModel(false);
            setNails(Nails.getInstance());

            if (Nails.getInstance().getPaintingView() != null) {
                // Set to false after setNails set it to true, so the painting view treats its
                // background as not yet set for the new design.
                Nails.getInstance().getPaintingView().setBackgroundAlreadySet(false);
            }
        }
        ((NailsApplication) getApplication()).sendEvent("Mode: " + nailMode);
        modeWasChanged();
    }

    /**
     * Applies a stored design to the screen. Handlers receive the skin tone, length and
     * background; the painting view loads the nail colour; the shine layer gets an alpha of shine
     * times 255, so 0.5 gives 127; then glitters and gems are added. The hue is restored only once
     * the slider exists, and the model's load flag is cleared last so onResume does not apply the
     * design again.
     */
    public void setNails(Nails nails) {
        // Clears the previous decorations before the design's gems are added below.
        DecorateHandler.reset();

        SkintoneHandler.setSkinTone(nails.getSkinColor());
        NailsLengthHandler.setNailLength(nails.getNailLength());
        NailsBackgroundHandler.setImage(nails.getNailBackground());

        nails.getPaintingView().loadBitmap(nails.getNailColor());
        nails.getPaintingView().setBackgroundAlreadySet(true);

        ImageView shiningView = (ImageView) findViewById(R.id.shineImageView);
        shiningView.setAlpha((int) (nails.getNailShine() * 255f));

        RelativeLayout glitterMainLayout = (RelativeLayout) findViewById(R.id.glitterMainLayout);

        CustomizeActivity.addGlitters(this, glitterMainLayout, nails.getGlitters());

        FrameLayout bitmapLayout = (FrameLayout) findViewById(R.id.decoratesMainLayout);
        CustomizeActivity.addGems(this, bitmapLayout, nails.getDecorations(), true);

        if (seekBar != null) {
            SeekBar seekbar = (SeekBar) seekBar.findViewById(R.id.seekbar);
            seekbar.setProgress((int) ((nails.getBackgroundHue() + 0.5f) * 100f));

            FilterableImageView backgroundImageView = (FilterableImageView) findViewById(R.id.backgroundImageView);
            ImageFilterUtil.filterHue(backgroundImageView, nails.getBackgroundHue(), false, true, true);
        }

        nails.setLoad(false);
    }

    public void startListActivity(View v) {
        manageClickableViews();

        Intent intent = new Intent(this, NailsListActivity.class);
        intent.putExtra("new_nail", false);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
    }

    /**
     * The back key steps back one mode except at skintone, where the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !(nailMode.equals(NailMode.NailModeSkintone))) {
            playNextScreenAudio();
            backClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps back one mode with the same per-step cleanup as pushNextScreen; leaving the dry step
     * also makes the next button visible and stops any drying.
     */
    public void backClick(View v) {
        if (nailMode.equals(NailMode.NailModeSkintone)) {
            return;
        }

        manageClickableViews();
        playNextScreenAudio();

        if (!nailMode.equals(NailMode.NailModeSkintone)) {
            if (nailMode.equals(NailMode.NailModePaint)) {
                nails.getPaintingView().setPaintMode(Constants.PaintMode.PaintModeNone);
            } else if (nailMode.equals(NailMode.NailModeDry)) {
                ImageView nextButton = (ImageView) findViewById(R.id.next_btn);
                nextButton.setVisibility(View.VISIBLE);

                if (DryHandler.nailsAreDrying()) {
                    DryHandler.stopDrying();
                }

                FrameLayout dryToolbackground = (FrameLayout) findViewById(R.id.dryToolBackground);
                dryToolbackground.removeAllViews();
            } else if (nailMode.equals(NailMode.NailModeResult)) {
                setResultViewButtons(false);
            }

            nailMode = nailMode.previosMode();

            ((NailsApplication) getApplication()).sendEvent("Mode: " + nailMode);
            modeWasChanged();
        } else {
            finish();
        }
    }

    private void playNextScreenAudio() {
        Sounds.getInstance().playSound(Sounds.SOUND_NEXT_SCREEN, this);
    }

    /**
     * Destroys the native ad before the activity is torn down, then forwards destruction to the
     * Facebook helper.
     */
    @Override
    public void onDestroy() {
        if (neav != null) {
            neav.removeAllViews();
            neav.destroy();
        }
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onPause() {
        if (neav != null) {
            neav.pause();
        }
        super.onPause();
        uiHelper.onPause();
    }

    /**
     * Resumes the helper and the ad. A model flagged for loading replaces the current glitters and
     * design, and the save button, disabled during saveNails, is made clickable again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        uiHelper.onResume();
        if (neav != null) {
            neav.resume();
        }

        if (Nails.getInstance().shouldLoad()) {
            RelativeLayout glitterLayout = (RelativeLayout) findViewById(R.id.glitterMainLayout);
            CustomizeActivity.clearGlitters(glitterLayout);

            setNails(Nails.getInstance());
        }

        View btnSave = findViewById(R.id.btnSave);
        if (btnSave != null) {
            btnSave.setClickable(true);
        }

        manageClickableViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Steps of the design flow. nextMode walks Skintone, Length, Buff, Paint, Dry, Decorate,
     * Background, Result and Clean, then wraps to Skintone. previosMode walks the same order
     * backwards and stays at Skintone when already there.
     */
    public enum NailMode {
        NailModeSkintone,
        NailModeLength,
        NailModeBuff,
        NailModePaint,
        NailModeDry,
        NailModeDecorate,
        NailModeBackground,
        NailModeResult,
        NailModeClean;

        public NailMode previosMode() {
            if (this.equals(NailModeLength))
                return NailModeSkintone;
            else if (this.equals(NailModeBuff))
                return NailModeLength;
            else if (this.equals(NailModePaint))
                return NailModeBuff;
            else if (this.equals(NailModeDry))
                return NailModePaint;
            else if (this.equals(NailModeDecorate))
                return NailModeDry;
            else if (this.equals(NailModeBackground))
                return NailModeDecorate;
            else if (this.equals(NailModeResult))
                return NailModeBackground;
            else if (this.equals(NailModeClean))
                return NailModeResult;
            else
                return NailModeSkintone;
        }

        public NailMode nextMode() {
            if (this.equals(NailModeSkintone))
                return NailModeLength;
            else if (this.equals(NailModeLength))
                return NailModeBuff;
            else if (this.equals(NailModeBuff))
                return NailModePaint;
            else if (this.equals(NailModePaint))
                return NailModeDry;
            else if (this.equals(NailModeDry))
                return NailModeDecorate;
            else if (this.equals(NailModeDecorate))
                return NailModeBackground;
            else if (this.equals(NailModeBackground))
                return NailModeResult;
            else if (this.equals(NailModeResult))
                return NailModeClean;
            else if (this.equals(NailModeClean))
                return NailModeSkintone;
            else
                return this;
        }
    }

    /**
     * Builds a new interstitial on each call and shows it as soon as it loads, then blocks further
     * calls until showInterstitialAds is set again. Nothing is shown if loading fails.
     */
    public void showInterstitialAd() {
        if (!showInterstitialAds)
            return;

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.interstitialUnitID));

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
                showInterstitialAds = false;
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    /**
     * Empty session callback, required to construct the UiLifecycleHelper.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        }
    };

    private FacebookDialog.PhotoShareDialogBuilder createShareDialogBuilderForPhoto(Bitmap... photos) {
        return new FacebookDialog.PhotoShareDialogBuilder(this)
                .addPhotos(Arrays.asList(photos));
    }

    /**
     * Shares a screenshot through the Facebook photo share dialog and lets the helper track the
     * pending call. When the dialog cannot be presented, an alert offers to open the app's store
     * page.
     */
    private void postPhotoOnFacebook() {
        Bitmap screenShot = DecorateHandler.makeScreenshot();

        if (FacebookDialog.canPresentShareDialog(this, FacebookDialog.ShareDialogFeature.PHOTOS)) {
            FacebookDialog shareDialog = createShareDialogBuilderForPhoto(screenShot).build();
            uiHelper.trackPendingDialogCall(shareDialog.present());
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Facebook app not installed")
                    .setMessage("Please install native Facebook app for sharing")
                    .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + "com.facebook.katana")));
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Only logs the outcome of a share dialog.
     */
    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.d("HelloFacebook", "Success!");
        }
    };

    /**
     * Opens a store page through the market scheme, falling back to the web store page when no app
     * handles that scheme.
     */
    public static void openPlayStoreLink(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "com.example.moregames")));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + "com.example.moregames")));
        }
    }
}
