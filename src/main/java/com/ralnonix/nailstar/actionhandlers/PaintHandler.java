/*
 * Sets up the polish tools: a top row of palette and glitter buttons, a grid of color buttons
 * inside a scroll view, and a brush-size indicator. Taps on these set the shared Nails model's
 * color, glitter, thin and brush settings. All state is static and is set by initPaintTools, which
 * must run first. displayingPalette holds the id of the open palette or -1,
 * activeChoosePaletteButton holds the highlighted top-row button, and the palette scroll view is
 * attached to the main layout only while a palette is open. Choosing a color or a glitter both end
 * in setBrush, which configures the model's PaintingView and updates the brush-size icon.
 */
package com.ralnonix.nailstar.actionhandlers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.utils.DisplayUtils;
import com.ralnonix.nailstar.utils.Sounds;
import com.ralnonix.nailstar.views.BrushSizeView;
import com.ralnonix.nailstar.views.PaintingView;

public class PaintHandler {
    private static Context context;
    private static ScrollView polishPaletteScrollView;
    private static ImageView polishPaletteImageView;
    /**
     * Holds the id of the palette on screen, from 1 upward, or -1 when the scroll view is
     * detached. Color taps read it to decide glitter, thin and the color resource name.
     */
    private static int displayingPalette = -1;
    private static ImageButton[] colorButtons;
    private static BrushSizeView brushSizeView;
    /**
     * This is the top-row button drawn at alpha 150 to show it is selected. Its alpha goes back to
     * 255 when the palette closes or another button is chosen. It is null until the first top-row
     * tap.
     */
    private static View activeChoosePaletteButton;
    private static LinearLayout polishTopScrollViewLayout;
    private static LinearLayout mainLayout;

    public static void initPaintTools(Context context, LinearLayout nailView,
                                      ScrollView polishColorScrollView, ImageView polishPaletteImageView,
                                      LinearLayout polishTopScrollViewLayout, LinearLayout polishLinearLayout, RelativeLayout relativeLayout) {
        PaintHandler.context = context;
        polishPaletteScrollView = polishColorScrollView;
        PaintHandler.polishPaletteImageView = polishPaletteImageView;
        PaintHandler.polishTopScrollViewLayout = polishTopScrollViewLayout;
        PaintHandler.mainLayout = nailView;
        displayingPalette = -1;
        activeChoosePaletteButton = null;

        // Grid buttons are stored at index id - 1, so the palette grid's rows times columns must
        // not exceed 24.
        colorButtons = new ImageButton[24];

        // Created before any call to setBrush, because setBrush writes the current brush icon into
        // it.
        brushSizeView = new BrushSizeView(context);
        RelativeLayout.LayoutParams brushSizeViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        brushSizeViewParams.addRule(RelativeLayout.BELOW, R.id.polishScrollsLayout);
        // Converts the 10 dp right margin to pixels for the current screen density.
        brushSizeViewParams.rightMargin = DisplayUtils.dpToPx(PaintHandler.context, 10);
        brushSizeView.setLayoutParams(brushSizeViewParams);

        relativeLayout.addView(brushSizeView);

        createPolishTopScrollView();
        // colorButtons is allocated above because this call fills it.
        createPolishPaletteScrollView(polishLinearLayout);
        ((ViewGroup) polishPaletteScrollView.getParent()).removeView(polishPaletteScrollView);
        // The scroll view starts out detached from its layout parent and hidden. Palette taps
        // later attach it to mainLayout, and closing a palette detaches it again.
        polishPaletteScrollView.setVisibility(View.GONE);

        createHidePaletteListener();
    }

    private static void createHidePaletteListener() {

        // Tapping the main layout, where the palette scroll view is also attached, closes any open
        // palette.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePalette();
            }
        });
    }

    private static void hidePalette() {

        // With no palette open, e.g. at start or after a glitter button, there is nothing to close.
        if (polishPaletteScrollView.getParent() == null) {
            return;
        }
        ((ViewGroup) polishPaletteScrollView.getParent()).removeView(polishPaletteScrollView);
        polishPaletteScrollView.setVisibility(View.GONE);
        displayingPalette = -1;
        // activeChoosePaletteButton is non-null here, because the scroll view is only attached in
        // the branch that sets it.
        activeChoosePaletteButton.getBackground().setAlpha(255);

        showBrushSizeView();
    }

    // Initialize top scroll view with palette buttons and glitter buttons.
    private static void createPolishTopScrollView() {

        for (int i = 1; i <= Constants.kNumberOfPolishPalettes; i++) {
            // Names are built as "0" + i, so palette 3 loads "palette_button_03". Ids start at 1
            // and also serve as palette numbers.
            String idStr = "0" + i;
            final int resId = getResourceId("palette_button_" + idStr, "drawable");
            final ImageButton ib = new ImageButton(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Constants.squareViewY, Constants.squareViewY);
            ib.setLayoutParams(layoutParams);
            ib.setBackgroundResource(resId);
            ib.setId(i);

            ib.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // When the same palette is tapped again, it closes, its highlight is cleared
                    // and the brush-size view comes back.
                    if (displayingPalette == v.getId()) {
                        ((ViewGroup) polishPaletteScrollView.getParent()).removeView(polishPaletteScrollView);
                        polishPaletteScrollView.setVisibility(View.GONE);
                        displayingPalette = -1;
                        v.getBackground().setAlpha(255);
                        showBrushSizeView();
                        v.invalidate();
                    } else if (displayingPalette != -1) {
                        displayingPalette = v.getId();
                        v.getBackground().setAlpha(150);

                        int paletteResId = getResourceId("palette_0" + v.getId(), "drawable");
                        polishPaletteImageView.setImageResource(paletteResId);

                        activeChoosePaletteButton.getBackground().setAlpha(255);
                        activeChoosePaletteButton = v;

                        hideBrushSizeView();

                        v.invalidate();
                    } else if (displayingPalette == -1) {
                        if(activeChoosePaletteButton != null) {
                            activeChoosePaletteButton.getBackground().setAlpha(255);
                        }
                        activeChoosePaletteButton = v;
                        displayingPalette = v.getId();
                        v.getBackground().setAlpha(150);

                        int paletteResId = getResourceId("palette_0" + v.getId(), "drawable");
                        polishPaletteImageView.setImageResource(paletteResId);
                        mainLayout.addView(polishPaletteScrollView);
                        polishPaletteScrollView.setVisibility(View.VISIBLE);

                        hideBrushSizeView();

                        v.invalidate();
                    }
                }
            });
            polishTopScrollViewLayout.addView(ib);
        }

        // Ids 9 and 10 are the glitter buttons. Their names use "%02d", which gives
        // "palette_button_09" and "palette_button_10".
        for (int i = 9; i <= 10; i++) {

            String idStr = String.format("%02d", i);
            final int resId = getResourceId("palette_button_" + idStr, "drawable");
            final ImageButton ib = new ImageButton(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Constants.squareViewY, Constants.squareViewY);
            ib.setLayoutParams(layoutParams);
            ib.setBackgroundResource(resId);
            ib.setId(i);

            ib.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Id 9 maps to "glitter_particle1" and id 10 to "glitter_particle2". The
                    // drawable id is stored in the model and the color is marked as not thin.
                    int particleId = (v.getId() - 8);
                    int resId = getResourceId("glitter_particle" + particleId, "drawable");
                    Nails.getInstance().setActiveDrawableId(resId);
                    Nails.getInstance().setColorIsThin(false);
                    PaintHandler.setBrush();

                    Sounds.getInstance().playSound(Sounds.SOUND_CHOOSE_POLISH, context);

                    // A palette may or may not be open at this point, so the scroll view is
                    // detached only when it has a parent.
                    if(polishPaletteScrollView.getParent() != null) {
                        ((ViewGroup) polishPaletteScrollView.getParent()).removeView(polishPaletteScrollView);
                        polishPaletteScrollView.setVisibility(View.GONE);
                    }
                    displayingPalette = -1;

                    if(activeChoosePaletteButton != null) {
                        activeChoosePaletteButton.getBackground().setAlpha(255);
                    }
                    // The glitter button stays highlighted as the active choice even though no
                    // palette is shown.
                    v.getBackground().setAlpha(150);
                    activeChoosePaletteButton = v;

                    showBrushSizeView();
                }
            });
            polishTopScrollViewLayout.addView(ib);
        }
    }

    // Initialize scroll view with polish colors to choose from.
    private static void createPolishPaletteScrollView(LinearLayout polishColorsLinearLayout) {

        // Grid spacing comes from the sizes of the palette_01 and lock bitmaps: each cell is the
        // palette width divided by the number of columns, minus the lock width. For example, a 600
        // px palette with 6 columns and an 80 px lock gives paddingX of 20.
        BitmapDrawable paletteImage = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.palette_01);
        int heightC = paletteImage.getBitmap().getHeight();
        int widthC = paletteImage.getBitmap().getWidth();

        BitmapDrawable lockImage = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.lock);
        int heightL = lockImage.getBitmap().getHeight();
        int widthL = lockImage.getBitmap().getWidth();
        int paddingX = widthC / Constants.kNumberOfColumnsInPolishPalettes - widthL;
        int paddingY = heightC / Constants.kNumberOfRowsInPolishPalettes - heightL;

        for (int i = 0; i < Constants.kNumberOfRowsInPolishPalettes; i++) {
            LinearLayout hLinear = new LinearLayout(context);
            hLinear.setOrientation(LinearLayout.HORIZONTAL);
            for (int e = 0; e < Constants.kNumberOfColumnsInPolishPalettes; e++) {
                ImageButton ib = new ImageButton(context);
                // Ids are one-based in row-major order, so the button at zero-based row 1, column
                // 2 gets columns + 3.
                ib.setId(i * Constants.kNumberOfColumnsInPolishPalettes + (e + 1));
                ib.setBackgroundColor(Color.TRANSPARENT);

                colorButtons[ib.getId() - 1] = ib;

                // This replaces the transparent background set just above with the unlock
                // drawable.
                ib.setBackgroundResource(getResourceId("unlock", "drawable"));

                ib.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        int paletteNumber = displayingPalette;

                        // Palettes 6 to 8 count as glitter and palettes 5 and 8 as thin, so
                        // palette 8 is both.
                        if (displayingPalette > 5 && displayingPalette < 9) {
                            Nails.getInstance().setColorIsGlitter(true);
                        } else {
                            Nails.getInstance().setColorIsGlitter(false);
                        }

                        if (displayingPalette == 5 || displayingPalette == 8) {
                            Nails.getInstance().setColorIsThin(true);
                        } else {
                            Nails.getInstance().setColorIsThin(false);
                        }

                        // For example, palette 3, button 7 resolves the color resource
                        // "palette3_7".
                        String idStr = "palette" + paletteNumber + "_" + arg0.getId();
                        int resId = getResourceId(idStr, "color");

                        Nails.getInstance().setActiveColorId(resId);
                        // Clearing the drawable id ends any glitter-particle brush chosen from the
                        // top row.
                        Nails.getInstance().setActiveDrawableId(0);
                        PaintHandler.setBrush();

                        Sounds.getInstance().playSound(Sounds.SOUND_CHOOSE_POLISH, context);

                        ((ViewGroup)polishPaletteScrollView.getParent()).removeView(polishPaletteScrollView);
                        polishPaletteScrollView.setVisibility(View.GONE);
                        displayingPalette = -1;
                        // Color buttons can only be tapped while a palette is attached, so its
                        // parent and activeChoosePaletteButton are non-null here.
                        activeChoosePaletteButton.getBackground().setAlpha(255);

                        showBrushSizeView();
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(paddingX, paddingY, 0, 0);
                hLinear.addView(ib, layoutParams);
            }
            polishColorsLinearLayout.addView(hLinear, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public static void setBrush() {

        // A color id of zero means no color has been chosen yet, for example when a glitter button
        // is tapped first. In that case palette1_1 becomes the default, not glitter and not thin.
        if(Nails.getInstance().getActiveColorId() == 0) {

            int resId = getResourceId("palette1_1", "color");
            Nails.getInstance().setActiveColorId(resId);

            Nails.getInstance().setColorIsGlitter(false);
            Nails.getInstance().setColorIsThin(false);
        }

        PaintingView pv = Nails.getInstance().getPaintingView();

        // getColor turns the color resource id stored in the model into an ARGB value.
        pv.getPaint().setColor(ContextCompat.getColor(context, Nails.getInstance().getActiveColorId()));
        Nails.getInstance().setPaintingView(pv);

        // The diameter shrinks as the brush size index grows. On a phone 1080 px wide, size 0
        // gives 216 px and size 2 gives about 147 px.
        float szPx = (float) (Constants.kDisplayWidth * (0.200 - (0.032 * Nails.getInstance().getActiveBrushSize())));

        if (Constants.kIsTabletLayout) {
            // Tablets use a smaller base and a smaller step; for example, size 0 on a 1536 px
            // display gives 230.4 px.
            szPx = (float) (Constants.kDisplayWidth * (0.150 - (0.027 * Nails.getInstance().getActiveBrushSize())));
        }

        // The stroke width is half the diameter, for example 108 in the 216 px case.
        pv.setPaintStrokeWidth(szPx / 2);
        pv.getPaint().setMaskFilter(Nails.getInstance().getPaintingView().getmBlur());

        // Size index 0 selects "pen_size01".
        String brushSizeIdStr = "0" + (Nails.getInstance().getActiveBrushSize() + 1);
        int brushSizeResId = getResourceId("pen_size" + brushSizeIdStr, "drawable");
        brushSizeView.setCurrentBrush(brushSizeResId);
    }

    public static int getResourceId(String pVariableName, String pResourcename) {

        // Looks up a resource by name and type in the app's package; getIdentifier returns 0 when
        // no such name exists.
        int id = context.getResources().getIdentifier(pVariableName, pResourcename, context.getPackageName());
        return id;
    }

    private static void showBrushSizeView() {

        brushSizeView.setVisibility(View.VISIBLE);
        // showAll receives the current size index from the model.
        brushSizeView.showAll(Nails.getInstance().getActiveBrushSize());
    }

    private static void hideBrushSizeView() {

        brushSizeView.setVisibility(View.GONE);
    }
}
