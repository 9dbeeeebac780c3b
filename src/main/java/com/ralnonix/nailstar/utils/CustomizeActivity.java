/*
 * Rebuilds the nail design preview from a Nails model: skin and mask images, hue, shine, painting
 * view, gem decorations and glitter particles. setInitialViewsParameters calls the instance
 * methods addGems and addGlitter. These clear their layouts, then hand off to static builders that
 * create ScalableImageView gems and GlitterParticle views. The class holds only a Context and is
 * not an Activity. loadAd separately builds a smart-banner native ad view.
 */
package com.ralnonix.nailstar.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.filtering.ImageFilterUtil;
import com.ralnonix.nailstar.models.Decoration;
import com.ralnonix.nailstar.models.Glitter;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.views.FilterableImageView;
import com.ralnonix.nailstar.views.GlitterParticle;
import com.ralnonix.nailstar.views.ScalableImageView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.List;

public class CustomizeActivity {

    private Context context;

    public CustomizeActivity(Context context) {
        this.context = context;
    }

    /**
     * Replaces the gems in gemLayout and then hides their controls. A null list leaves the layout
     * untouched, existing gems included.
     */
    public void addGems(FrameLayout gemLayout, List<Decoration> decorationList, boolean saveState) {
        if (decorationList != null) {
            gemLayout.removeAllViews();
            addGems(context, gemLayout, decorationList, saveState);
            ViewUtils.hideGemControls(gemLayout);
        }
    }

    /**
     * Appends to gemLayout without removing existing children. Each decoration's id becomes its
     * view id.
     */
    public static void addGems(final Context context, final FrameLayout gemLayout, List<Decoration> decorationList, boolean saveState) {
        if (decorationList != null) {
            for (int i = 0; i < decorationList.size(); i++) {
                final ScalableImageView imageView = new ScalableImageView(context);
                imageView.setId(decorationList.get(i).getId());
                final String imageName = decorationList.get(i).getImageName();
                imageView.setImage(imageName);

                imageView.setLayoutParams(new FrameLayout.LayoutParams(decorationList.get(i).getDecorationWidth(),
                        decorationList.get(i).getDecorationHeight()));

                // Centre coordinates are fractions of Constants.kDisplayWidth; subtracting half
                // the size turns the centre into the top-left corner. For example, a centre of 0.5
                // on a width of 1080 with a 101-pixel gem gives 540 - 50 = 490, since the halving
                // is integer division.
                imageView.setX(decorationList.get(i).getCenterX() * Constants.kDisplayWidth - decorationList.get(i).getDecorationWidth() / 2);
                // Y is also scaled by the display width, not the height, and is then shifted by
                // Constants.squareViewY.
                imageView.setY(decorationList.get(i).getCenterY() * Constants.kDisplayWidth - decorationList.get(i).getDecorationHeight() / 2 + Constants.squareViewY);
                imageView.setRotation(decorationList.get(i).getRotation());
                imageView.filterHue(decorationList.get(i).getHue());
                // When saveState is true, each gem's controls are hidden as it is added.
                if (saveState) {
                    imageView.hideControls();
                }
                gemLayout.addView(imageView);

                // The last three characters are dropped, so gem_01 gives the prefix gem. A gem_02
                // resource marks a multi-frame gem to animate. Names shorter than three characters
                // throw here.
                final String imageNamePrefix = imageName.substring(0, imageName.length() - 3);
                if (ResourceUtils.getImageIdByName(context, imageNamePrefix + "_02") != 0) {
                    // Posting runs the animation later on the UI thread, after the view has been
                    // added.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            AnimationUtils.animateImageView(context, imageView.getImageView(), imageNamePrefix);
                        }
                    });
                }

            }
        }
    }

    public static void clearGlitters(RelativeLayout fxLayout) {
        // Walking from the last child down keeps removals from shifting the indexes still to
        // visit. Every child must be a GlitterParticle or the cast throws.
        for (int i = fxLayout.getChildCount() - 1; i >= 0; i--) {
            GlitterParticle particle = (GlitterParticle) fxLayout.getChildAt(i);
            particle.clearAnimation();
            fxLayout.removeView(particle);
        }
    }

    public static void addGlitters(Context context, RelativeLayout fxLayout, List<Glitter> glitterList) {
        if (glitterList != null) {
            for (Glitter glitter : glitterList) {
                GlitterParticle particle = new GlitterParticle(context, glitter);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Glitter centre values are used as top-left margins and truncated to whole
                // pixels, so 12.7 becomes 12.
                params.setMargins((int) glitter.getCenterX(), (int) glitter.getCenterY(), 0, 0);
                particle.setLayoutParams(params);
                fxLayout.addView(particle);
                particle.startAnimation();
            }
        }
    }

    /**
     * Replaces rather than appends the particles; a null list leaves the layout empty.
     */
    public void addGlitter(RelativeLayout fxLayout, List<Glitter> glitterList) {
        clearGlitters(fxLayout);
        addGlitters(context, fxLayout, glitterList);
    }

    public void setInitialViewsParameters(Nails nails,
                                          ImageView squareImage,
                                          FilterableImageView color,
                                          ImageView shine, LinearLayout paintingLayout, FrameLayout gemLayout, RelativeLayout glitterLayout) {

        // Resource names come from model fields: skin color 2 gives skin02, and length 1 with
        // background 3 gives mask01_3. getIdentifier returns 0 when no such drawable exists.
        String imageName = "skin0" + nails.getSkinColor();
        squareImage.setImageResource(context.getResources().getIdentifier(imageName, "drawable", context.getPackageName()));

        imageName = "mask0" + nails.getNailLength() + "_" + nails.getNailBackground();
        color.setImageResource(context.getResources().getIdentifier(imageName, "drawable", context.getPackageName()));
        // Resetting first keeps the previous design's tint from carrying over. A background hue of
        // 0 leaves the mask unfiltered.
        color.setHue(0.0f);//reset hue
        if (nails.getBackgroundHue() != 0) {
            ImageFilterUtil.filterHue(color, nails.getBackgroundHue(), false, true, true);
        }

        // Shine is read from the Nails singleton, not the nails argument, and multiplied by 255,
        // so 0.5 gives alpha 127.
        shine.setAlpha((int) (Nails.getInstance().getNailShine() * 255.0f));

        paintingLayout.removeAllViews();
        // A view can have only one parent, so the painting view is first detached by clearing all
        // children of its old container. Without this, addView throws.
        if (nails.getPaintingView().getParent() != null) {
            ((ViewGroup) nails.getPaintingView().getParent()).removeAllViews();
        }
        paintingLayout.addView(nails.getPaintingView());

        addGems(gemLayout, nails.getDecorations(), false);

        addGlitter(glitterLayout, nails.getGlitters());
    }

    /**
     * Sets only the ad size and the unit id from the ad_id string. The view is returned without
     * any ad being loaded or the view being added to a layout.
     */
    public static NativeExpressAdView loadAd(Context context) {
        NativeExpressAdView nativeExpressAdView = new NativeExpressAdView(context);
        nativeExpressAdView.setAdSize(AdSize.SMART_BANNER);
        nativeExpressAdView.setAdUnitId(context.getString(R.string.ad_id));
        return nativeExpressAdView;
    }
}
