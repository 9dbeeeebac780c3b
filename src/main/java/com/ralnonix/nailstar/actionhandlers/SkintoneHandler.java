/*
 * Builds a row of skin-tone thumbnail buttons. When one is tapped, the button's zero-based index
 * is stored as the skin color in the shared Nails model, and the matching skin image is loaded
 * into the activity's skinImageView. initSkintoneTools sets the static context, which must be a
 * NailActivity, before setSkinTone or getResourceId is used. setSkinTone restores the previously
 * active button to full opacity, and then the click handler dims the tapped button.
 */
package com.ralnonix.nailstar.actionhandlers;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.activities.NailActivity;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.utils.Sounds;

public class SkintoneHandler {

    private static Context context;
    private static View activeSkintoneButton;

    public static void initSkintoneTools(Context context, LinearLayout hScrollLayout) {

        SkintoneHandler.context = context;
        activeSkintoneButton = null;
        for(int i = 0; i < Constants.kNumberOfSkintones; i++) {

            // The name is one-based and zero-padded, with no underscore, so i = 0 loads
            // "skin_thumb01" while the button id stays 0.
            String idStr = String.format("%02d", (i+1));
            final int resId = getResourceId("skin_thumb" + idStr, "drawable");

            final ImageButton ib = new ImageButton(SkintoneHandler.context);
            ib.setBackgroundResource(resId);

            ib.setId(i);

            ib.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    Sounds.getInstance().playSound(Sounds.SOUND_CHANGE_SKINTONE, context);
                    Nails.getInstance().setSkinColor(arg0.getId());
                    // The model is updated first, and setSkinTone then reads the value back from
                    // it.
                    setSkinTone(Nails.getInstance().getSkinColor());
                    arg0.setAlpha(0.5f);
                    arg0.invalidate();
                    activeSkintoneButton = arg0;
                }
            });

            hScrollLayout.addView(ib);
            // Only the first button starts out dimmed; neither the model nor the skin image is
            // changed here.
            if(activeSkintoneButton == null) {
                ib.setAlpha(0.5f);
                ib.invalidate();
                activeSkintoneButton = ib;
            }
        }
    }

    public static void setSkinTone(int skinColor) {

        final ImageView skinImageView = (ImageView) ((NailActivity) context).findViewById(R.id.skinImageView);
        // Skin color 3 loads "skin03" and skin color 0 loads "skin00".
        final int resId = getResourceId("skin0" + skinColor, "drawable");
        skinImageView.setImageResource(resId);
        if (activeSkintoneButton != null) {
            activeSkintoneButton.setAlpha(1.0f);
            activeSkintoneButton.invalidate();
        }
    }

    public static int getResourceId(String pVariableName, String pResourcename) {

        int id = context.getResources().getIdentifier(pVariableName, pResourcename, context.getPackageName());
        return id;
    }
}
