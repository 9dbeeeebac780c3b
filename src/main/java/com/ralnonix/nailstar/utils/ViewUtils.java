/*
 * Builds and clears small nail previews, and provides a few shared UI helpers. setNailsOnLayout
 * fills a preview layout's fixed child views (nail, skin, tinted background mask, shine and
 * painted layer) using drawables found by building resource names from the model's fields. It then
 * rebuilds the glitter and decoration children through addGlitters and addDecorations.
 * removeNailsFromLayout empties those same views. Saved positions are scaled to the layout's
 * current size, so the layouts need to be measured before use.
 */
package com.ralnonix.nailstar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.activities.AgreementActivity;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.filtering.ImageFilterUtil;
import com.ralnonix.nailstar.models.Decoration;
import com.ralnonix.nailstar.models.Glitter;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.views.FilterableImageView;
import com.ralnonix.nailstar.views.GlitterParticle;
import com.ralnonix.nailstar.views.ScalableImageView;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ViewUtils {

    /**
     * The OK button only closes the dialog. The context must be able to host a dialog, such as an
     * activity.
     */
    public static void showAlert(Context context, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog
                .setMessage(message)
                .setTitle(title);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });
        alertDialog.create().show();
    }

    /**
     * Only direct children of the layout are checked; ScalableImageViews nested deeper keep their
     * controls.
     */
    public static void hideGemControls(ViewGroup mainLayout) {
        if (mainLayout != null) {
            for (int i = 0; i < mainLayout.getChildCount(); i++) {
                View view = mainLayout.getChildAt(i);
                if (view instanceof ScalableImageView) {
                    ScalableImageView sizeView = (ScalableImageView) view;
                    sizeView.hideControls();
                    sizeView.removeSeekBarIfExists();
                }
            }
        }
    }

    /**
     * Both link phrases must appear inside the agreement string. If either is missing, indexOf
     * returns -1 and setSpan rejects the negative range. The activity's layout must contain a
     * TextView with id agreement.
     */
    public static void setAgreementLinks(final Activity activity) {
        final String agreement = activity.getString(R.string.agreement) + " ";
        final String privacyPolicy = activity.getString(R.string.privacy_policy);
        final String termsAndConditions = activity.getString(R.string.terms_and_conditions);

        SpannableStringBuilder ssb = new SpannableStringBuilder(agreement);

        int startIndex = agreement.indexOf(privacyPolicy);
        int endIndex = startIndex + privacyPolicy.length();
        final ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(activity, AgreementActivity.class);
                // This extra is what tells the two links apart; the terms link passes
                // termsAndConditions under the same key.
                intent.putExtra("documentName", "privacyPolicy");
                activity.startActivity(intent);
            }
        };
        ssb.setSpan(clickableSpanPrivacy, startIndex, endIndex, 0);

        startIndex = agreement.indexOf(termsAndConditions);
        endIndex = startIndex + termsAndConditions.length();
        ClickableSpan clickableSpanTerms = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(activity, AgreementActivity.class);
                intent.putExtra("documentName", "termsAndConditions");
                activity.startActivity(intent);
            }
        };
        ssb.setSpan(clickableSpanTerms, startIndex, endIndex, 0);

        TextView textView = (TextView) activity.findViewById(R.id.agreement);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpans; without it the
        // links do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * A null bitmap returns null rather than an empty array. JPEG keeps no alpha channel, so
     * transparent pixels are lost. The quality setting comes from Constants.
     */
    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        byte[] compressedNailImage = null;
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.COMPRESS_QUALITY, stream);
            compressedNailImage = stream.toByteArray();
        }
        return compressedNailImage;
    }

    /**
     * Resource id 0 and a null bitmap clear each image. The method synchronizes on the ViewUtils
     * class.
     */
    public static synchronized void removeNailsFromLayout(RelativeLayout layout) {
        ((ImageView) layout.findViewById(R.id.nailImageView)).setImageResource(0);
        ((ImageView) layout.findViewById(R.id.skinImageView)).setImageResource(0);
        ((ImageView) layout.findViewById(R.id.backgroundImageView)).setImageResource(0);
        ((ImageView) layout.findViewById(R.id.shineImageView)).setImageResource(0);
        ((ImageView) layout.findViewById(R.id.paintImageView)).setImageBitmap(null);

        ((RelativeLayout) layout.findViewById(R.id.glitterMainLayout)).removeAllViews();
        ((RelativeLayout) layout.findViewById(R.id.decoratesMainLayout)).removeAllViews();
    }

    /**
     * Does nothing when the context is null. Resource names are built from the model's fields. For
     * example, skin color 3 on a tablet gives "small_skin03_tablet", and nail length 2 with
     * background 5 gives "small_mask02_5". The fixed "0" means a value of 12 gives
     * "small_skin012".
     */
    public static void setNailsOnLayout(Context context, Nails nail, RelativeLayout layout) {
        if (context != null) {
            String tablet = "";
            if (nail.isTabletLayout()) {
                tablet = "_tablet";
            }

            String fileName = "small_nail" + tablet;
            // getIdentifier returns 0 for an unknown name, and setImageResource(0) leaves the view
            // empty.
            int smallNailId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
            ((ImageView) layout.findViewById(R.id.nailImageView)).setImageResource(smallNailId);

            fileName = "small_skin0" + nail.getSkinColor() + tablet;
            int smallSkinID = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
            ((ImageView) layout.findViewById(R.id.skinImageView)).setImageResource(smallSkinID);

            fileName = "small_mask0" + nail.getNailLength() + "_" + nail.getNailBackground() + tablet;
            int smallBackgroundId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
            ImageView backgroundImageView = (ImageView) layout.findViewById(R.id.backgroundImageView);
            // The mask name must resolve to a bitmap drawable, because the cast on the next line
            // needs a BitmapDrawable.
            Drawable d = ContextCompat.getDrawable(context, smallBackgroundId);
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

            // A hue of 0 keeps the original resource bitmap; any other value replaces it with a
            // hue-shifted copy.
            if (nail.getBackgroundHue() != 0.0f) {
                bitmap = ImageFilterUtil.modifyHueValue(bitmap, nail.getBackgroundHue(), true);
            }
            backgroundImageView.setImageBitmap(bitmap);

            ImageView shineImageView = (ImageView) layout.findViewById(R.id.shineImageView);
            fileName = "small_buff_shine" + tablet;
            int shineId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
            // Shine maps to at most one fifth of full opacity. For example, 0.6 gives 153, then
            // 153 / 5 = 30. Any shine above 1 caps at 255 and gives 51.
            int alpha = nail.getNailShine() <= 1 ? (int) (nail.getNailShine() * 255) : 255;
            alpha /= 5;
            Log.i("Alpha", "alpha = " + alpha + "; NailShine = " + nail.getNailShine());

            shineImageView.setImageResource(shineId);
            shineImageView.setImageAlpha(alpha);
            shineImageView.invalidate();

            ((ImageView) layout.findViewById(R.id.paintImageView)).setImageDrawable(((ImageView) layout.findViewById(R.id.nail_image)).getDrawable());

            // Glitter and decorations are added only when their lists are non-empty. Otherwise the
            // old children in these two layouts stay as they were.
            RelativeLayout glitterLayout = (RelativeLayout) layout.findViewById(R.id.glitterMainLayout);
            List<Glitter> addedGlitters = nail.getGlitters();
            if (addedGlitters != null && !addedGlitters.isEmpty()) {
                addGlitters(glitterLayout, addedGlitters);
            }

            RelativeLayout decorationsLayout = (RelativeLayout) layout.findViewById(R.id.decoratesMainLayout);
            List<Decoration> addedDecorations = nail.getDecorations();
            if (addedDecorations != null && !addedDecorations.isEmpty()) {
                addDecorations(decorationsLayout, addedDecorations);
            }
        }
    }

    /**
     * Old children are removed first, so repeated calls do not stack particles. The layout must
     * already be measured, because its width divides the display width.
     */
    public static void addGlitters(final RelativeLayout layout, List<Glitter> addedGlitters) {
        layout.removeAllViews();
        if (addedGlitters != null) {
            for (Glitter glitter : addedGlitters) {
                final GlitterParticle glitterView = new GlitterParticle(layout.getContext(), glitter);

                // Particles zoom in proportion to how much smaller the layout is than the display.
                // For example, a layout one quarter of kDisplayWidth gives ratio 4 and zoomK 16.
                float ratio = Constants.kDisplayWidth / (float) layout.getWidth();
                int zoomK = (int) (4.0f * ratio);
                glitterView.setViewZoomK(zoomK);

                RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Centers are stored in full-size coordinates and scaled to this layout. For
                // example, centerX equal to half of kDisplayWidth lands at half the layout's
                // width.
                float left = glitter.getCenterX() / Constants.kDisplayWidth * layout.getWidth();
                float top = glitter.getCenterY() / Constants.kDisplayWidth * layout.getHeight();
                int padding = DisplayUtils.dpToPx(layout.getContext(), 5);
                int margin = DisplayUtils.dpToPx(layout.getContext(), 5);
                // The top-left margin moves each particle left and up by 5dp and by half its own
                // size, so that its middle sits on the scaled center.
                parameters.setMargins((int) left - margin - glitterView.getWidth() / 2, (int) top - padding - glitterView.getHeight() / 2, 0, 0);

                glitterView.setLayoutParams(parameters);
                layout.addView(glitterView);
                glitterView.startAnimation();
            }
        }
    }

    /**
     * Decoration centers and scale are fractions of the layout's size. For example, scale 0.2 in a
     * layout 300px tall gives a height of 60px, and a 40x80 drawable then gets width 30px. A
     * center of (0.5, 0.5) in a 200x300 layout gives margins of 85 and 120.
     */
    private static void addDecorations(final RelativeLayout layout, List<Decoration> addedDecorations) {
        final Context context = layout.getContext();
        layout.removeAllViews();
        for (Decoration decoration : addedDecorations) {
            final FilterableImageView imageView = new FilterableImageView(context);

            String imageName = decoration.getImageName();
            int imageId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
            Drawable d = ContextCompat.getDrawable(context, imageId);
            // The cast requires each decoration drawable to be a BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            if (decoration.getHue() != 0.0f) {
                bitmap = ImageFilterUtil.modifyHueValue(bitmap, decoration.getHue(), true);
            }
            imageView.setImageBitmap(bitmap);

            float scale = decoration.getScale();
            // The resource is loaded again to read its intrinsic size, because the hue-shifted
            // copy is only used for display.
            Drawable drawable = context.getResources().getDrawable(imageId);
            int bitmapHeight = drawable.getIntrinsicHeight();
            int bitmapWidth = drawable.getIntrinsicWidth();
            float proportionalHeight = scale * layout.getHeight();
            float proportionalWidth = bitmapWidth * proportionalHeight / bitmapHeight;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) proportionalWidth, (int) proportionalHeight);
            layoutParams.setMargins((int) (decoration.getCenterX() * layout.getWidth() - proportionalWidth / 2.0f), (int) (decoration.getCenterY() * layout.getHeight() - proportionalHeight / 2.0f), 0, 0);
            imageView.setLayoutParams(layoutParams);
            float rotation = decoration.getRotation();
            imageView.setRotation(rotation);

            layout.addView(imageView);

            // Animated decorations have a second frame named "<prefix>_02"
            String newName = imageName.substring(0, imageName.length() - 3);
            // Removing the last three characters turns a name such as "gem_01" into "gem", so the
            // lookup here checks for "gem_02". A name shorter than three characters makes
            // substring throw.
            imageId = ResourceUtils.getImageIdByName(context, newName + "_02");
            if (imageId != 0) {
                final String finalImageName = newName;
                // post queues the animation start on the UI thread, so it runs after the view has
                // been added and the current work is finished.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        AnimationUtils.animateImageView(context, imageView, finalImageName);
                    }
                });

            }

        }

    }
}
