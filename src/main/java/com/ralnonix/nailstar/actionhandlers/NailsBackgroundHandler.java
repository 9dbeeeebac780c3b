/*
 * Builds three background buttons for the nails and swaps the background mask image when one is
 * tapped. initNailsBackgroundTools stores the context and dims the first button as the current
 * choice. A tap records the background in the Nails singleton, and setImage loads the mask for the
 * current nail length and that background. The tap also undims the previously active button,
 * resets the seek bar and dims the tapped one.
 */
package com.ralnonix.nailstar.actionhandlers;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.activities.NailActivity;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.utils.Sounds;
import com.ralnonix.nailstar.views.FilterableImageView;

public class NailsBackgroundHandler {
    private static Context context;
    /**
     * The dimmed button that shows the current background choice; setImage restores it to full
     * opacity before a new one is dimmed.
     */
    private static View activeBackgroundButton;

    /**
     * The active reference is cleared first, so the loop below treats the first button it adds as
     * the current choice.
     */
    public static void initNailsBackgroundTools(Context appContext, LinearLayout nailsBackgroundMainLayout) {
        context = appContext;
        activeBackgroundButton = null;
        final int BACKGROUND_BUTTONS_COUNT = 3;
        int resourceId;

        for (int i = 0; i < BACKGROUND_BUTTONS_COUNT; ++i) {
            // Loads drawables background_btn_01 to background_btn_03.
            resourceId = getResourceId(
                    "background_btn_0" + (i + 1), "drawable");
            final ImageButton imgBtnTab = new ImageButton(context);
            imgBtnTab.setLayoutParams(new LayoutParams(
                    Constants.squareViewY, Constants.squareViewY));
            imgBtnTab.setBackgroundResource(resourceId);
            // Ids 0 to 2 double as the background index stored in Nails and used in the mask name.
            imgBtnTab.setId(i);
            imgBtnTab.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Sounds.getInstance().playSound(Sounds.SOUND_CLIP_NAILS, context);
                    Nails.getInstance().setNailBackground(v.getId());
                    // setImage runs while activeBackgroundButton still points to the old button,
                    // so that button is undimmed before the tapped one is dimmed. Tapping the
                    // active button undims it and then dims it again.
                    setImage(v.getId());
                    SeekBar seekbar = (SeekBar) ((NailActivity) context).findViewById(R.id.seekbar);
                    // The seek bar goes back to its middle value whenever the background changes,
                    // matching the hue reset in setImage.
                    seekbar.setProgress(50);
                    v.setAlpha(0.5f);
                    v.invalidate();
                    activeBackgroundButton = v;
                }
            });
            nailsBackgroundMainLayout.addView(imgBtnTab);
            // The first button is dimmed only if no button is active yet. Init clears the static
            // reference, so each init dims its own first button.
            if (activeBackgroundButton == null) {
                imgBtnTab.setAlpha(0.5f);
                imgBtnTab.invalidate();
                activeBackgroundButton = imgBtnTab;
            }
        }
    }

    /**
     * Finds the background view through the activity, so the stored context must be a
     * NailActivity.
     */
    public static void setImage(int tag) {
        FilterableImageView backgroundImageView = (FilterableImageView) ((NailActivity) context)
                .findViewById(R.id.backgroundImageView);
        // For example, nail length 2 and background 1 give mask02_1.
        String resourceName = "mask0" + Nails.getInstance().getNailLength() + "_" + tag;
        backgroundImageView.destroyDrawingCache();
        backgroundImageView.setImageResource(getResourceId(resourceName, "drawable"));
        // A new mask starts with no hue shift.
        backgroundImageView.setHue(0.0f);//reset hue
        if (activeBackgroundButton != null) {
            activeBackgroundButton.setAlpha(1.0f);
            activeBackgroundButton.invalidate();
        }
    }

    public static int getResourceId(String imageName, String imageType) {
        return context.getResources().getIdentifier(imageName,
                imageType, context.getPackageName());
    }
}
