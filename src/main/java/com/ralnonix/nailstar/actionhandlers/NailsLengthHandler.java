/*
 * Builds a row of nail-length thumbnail buttons and, when one is tapped, stores the chosen length
 * in the shared Nails model and replaces the background image with the mask for that length and
 * the model's nail background. initNailsLengthTools sets the static context and active button, so
 * it must run before setNailLength or getResourceId, and the context must be a NailActivity. On a
 * tap, setNailLength first restores the previously active button to full opacity, and then the
 * click handler dims the tapped button and records it as active.
 */
package com.ralnonix.nailstar.actionhandlers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.activities.NailActivity;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.filtering.ImageFilterUtil;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.utils.Sounds;
import com.ralnonix.nailstar.views.FilterableImageView;

public class NailsLengthHandler {

    private static Context context;
    private static View activeLengthButton;

    public static void initNailsLengthTools(Context context, LinearLayout hScrollLayout) {

        NailsLengthHandler.context = context;
        activeLengthButton = null;
        for(int i = 0; i < Constants.kNumberOfNailsLength; i++) {

            // The name uses a one-based, zero-padded index, so i = 0 loads "nail_thumb_01". The
            // button id stays zero-based and is passed on as the length.
            String idStr = String.format("%02d", (i+1));
            final int resId = getResourceId("nail_thumb_" + idStr, "drawable");
            final ImageButton ib = new ImageButton(NailsLengthHandler.context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Constants.squareViewY, Constants.squareViewY);
            ib.setLayoutParams(layoutParams);
            ib.setBackgroundResource(resId);
            ib.setId(i);

            ib.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Tapping the button that is already active still ends with it dimmed, because
                    // setNailLength resets its opacity before the lines below dim it again.
                    Sounds.getInstance().playSound(Sounds.SOUND_CLIP_NAILS, context);
                    setNailLength(arg0.getId());
                    arg0.setAlpha(0.5f);
                    arg0.invalidate();
                    activeLengthButton = arg0;
                }
            });

            hScrollLayout.addView(ib);
            // Only the first button is dimmed on creation, which marks it as selected on screen;
            // the model is not updated here.
            if(activeLengthButton == null) {
                ib.setAlpha(0.5f);
                ib.invalidate();
                activeLengthButton = ib;
            }
        }
    }

    public static void setNailLength(int nailLength) {

        Nails.getInstance().setNailLength(nailLength);
        final FilterableImageView backgroundImageView = (FilterableImageView) ((NailActivity) context).findViewById(R.id.backgroundImageView);
        // For length 2 the name starts with "mask02_", followed by the model's background value. A
        // name that does not exist makes getIdentifier return 0.
        final int resId = getResourceId("mask0" + nailLength + "_" +
                Nails.getInstance().getNailBackground(), "drawable");
        backgroundImageView.setImageResource(resId);
        backgroundImageView.setHue(0.0f);//reset hue

        // The hue was set to zero just above, so the model's background hue is applied to the
        // newly loaded mask from that starting point.
        ImageFilterUtil.filterHue(backgroundImageView, Nails.getInstance().getBackgroundHue(), false, true, true);

        if (activeLengthButton != null) {
            activeLengthButton.setAlpha(1.0f);
            activeLengthButton.invalidate();
        }
    }

    public static int getResourceId(String pVariableName, String pResourcename) {

        int id = context.getResources().getIdentifier(pVariableName, pResourcename, context.getPackageName());
        return id;
    }
}
