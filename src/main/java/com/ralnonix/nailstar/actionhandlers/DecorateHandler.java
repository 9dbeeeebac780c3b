/*
 * Builds the decorate screen's gem tools and handles saving and sharing the finished manicure.
 * initDecorateTools must run first, because every other method reads the static context and
 * layouts it stores. A row of top buttons toggles a gem palette grid, and picking a gem in the
 * grid adds a scalable gem view. After a short delay, addGem also records a Decoration in the
 * Nails singleton. makeScreenshot captures a square crop of the nails, and saveNails, sendMail and
 * shareInstagram use it, with the last bitmap kept in a static field and recycled before the next
 * capture.
 */
package com.ralnonix.nailstar.actionhandlers;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.activities.NailActivity;
import com.ralnonix.nailstar.adapter.GemsRecyclerAdapter;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.dao.DatabaseHelper;
import com.ralnonix.nailstar.models.Decoration;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.utils.AnimationUtils;
import com.ralnonix.nailstar.utils.Sounds;
import com.ralnonix.nailstar.utils.ViewUtils;
import com.ralnonix.nailstar.views.AlertDialogBuilder;
import com.ralnonix.nailstar.views.GemsRecyclerViewHolder;
import com.ralnonix.nailstar.views.ScalableImageView;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DecorateHandler {
    /**
     * Kind codes passed to Nails.saveBitmapToFile: the lacquer bitmap is tagged 0 and the
     * screenshot is tagged 1.
     */
    final static int SAVE_NAIL_LACQUER = 0;
    final static int SAVE_NAIL_BITMAP = 1;
    public static FrameLayout decoratesMainLayout;
    private static LinearLayout mainLayout;
    /**
     * The top button whose palette is open, drawn at alpha 150; it is set back to 255 whenever the
     * palette closes or another palette replaces it.
     */
    private static View activeChoosePaletteButton;
    /**
     * Holds the bitmap returned by the latest makeScreenshot, so the next capture or reset can
     * recycle it.
     */
    private static Bitmap screenshot;
    private static Context context;
    /**
     * Id of the top button whose palette is showing, or -1 when none is. addGem also reads it to
     * pick the gem image family, so it must still hold the palette number when a gem is added.
     */
    private static int displayingPalette = -1;
    private static LinearLayout decorateTopScrollViewLayout;
    private static RecyclerView gemsGridView;

    /**
     * Stores the context and views in static fields, then builds the top buttons and the
     * tap-to-hide listener. Calling it again adds another set of buttons to the same top layout.
     */
    public static void initDecorateTools(Context context,
                                         LinearLayout mainLayout, LinearLayout decorateTopScrollViewLayout,
                                         FrameLayout decoratesMainLayout, RecyclerView gemsGridView) {
        DecorateHandler.context = context;
        DecorateHandler.decorateTopScrollViewLayout = decorateTopScrollViewLayout;
        DecorateHandler.mainLayout = mainLayout;
        DecorateHandler.decoratesMainLayout = decoratesMainLayout;
        DecorateHandler.gemsGridView = gemsGridView;
        createGemTopScrollView();
        createHidePaletteListener();
    }

    /**
     * Hide the gems palette when the main layout is tapped
     */
    private static void createHidePaletteListener() {
        mainLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hidePalette();
            }
        });
    }

    /**
     * Closes the palette and clears the open-palette state. It checks for null because a tap can
     * arrive before any palette button has been pressed.
     */
    private static void hidePalette() {
        gemsGridView.setVisibility(View.GONE);
        displayingPalette = -1;
        if (activeChoosePaletteButton != null) {
            activeChoosePaletteButton.getBackground().setAlpha(255);
        }
    }

    // Remove added decorations and recycle the last screenshot
    public static void reset() {
        // Guards against reset running before initDecorateTools has stored the layout.
        if (decoratesMainLayout != null) {
            decoratesMainLayout.removeAllViews();
        }
        if (screenshot != null) {
            // The field keeps pointing at the recycled bitmap; cleanScreenshotBitmap is the path
            // that also clears it.
            screenshot.recycle();
        }
    }

    /**
     * Create top gems buttons
     */
    public static void createGemTopScrollView() {
        // Tablets get an eleventh button for the banner, and phones get ten gem palettes only.
        boolean tabletSize = context.getResources().getBoolean(
                R.bool.isTablet);
        // With 10 buttons the names run gems_thumb01 to gems_thumb10. On tablets, i = 11 uses
        // house_ad_banner instead.
        int buttonNumber = tabletSize ? 11 : 10;
        int resource = 0;
        for (int i = 1; i <= buttonNumber; i++) {
            String resourceName = "gems_thumb"
                    + String.format("%02d", i);
            if(i > 10 ) {
                resourceName = "house_ad_banner";
            }

            resource = getResourceId(resourceName, "drawable");
            ImageButton imgBtnTab = new ImageButton(context);
            imgBtnTab.setLayoutParams(new LayoutParams(Constants.squareViewY, Constants.squareViewY));
            imgBtnTab.setBackgroundResource(resource);
            // Ids run from 1 upward and double as palette numbers. Id 11 is the banner button,
            // which never opens a palette.
            imgBtnTab.setId(i);
            imgBtnTab.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    // Hides any open gem editing controls before changing the palette, so only one
                    // thing is active at a time.
                    ViewUtils.hideGemControls(decoratesMainLayout);

                    // Tapping the button of the open palette closes it and restores the button's
                    // full opacity.
                    if (displayingPalette == v.getId()) {
                        gemsGridView.setVisibility(View.GONE);
                        displayingPalette = -1;
                        v.getBackground().setAlpha(255);
                        v.invalidate();
                    } else {
                        // A different palette button while one palette is open swaps the palette.
                        // The new button is dimmed, the grid is rebuilt for the new id, and the
                        // old button is restored.
                        if (displayingPalette != -1 && v.getId() != 11) {
                            displayingPalette = v.getId();
                            v.getBackground().setAlpha(150);
                            gemsGridView.setVisibility(View.GONE);
                            createGemPaletteScrollView(gemsGridView);
                            activeChoosePaletteButton.getBackground()
                                    .setAlpha(255);
                            activeChoosePaletteButton = v;
                            v.invalidate();
                        } else {
                            // With no palette open, the button opens its palette. Button 11
                            // instead opens the store link and leaves the palette state untouched.
                            if(displayingPalette == -1 && v.getId() != 11) {
                                activeChoosePaletteButton = v;
                                displayingPalette = v.getId();
                                v.getBackground().setAlpha(150);
                                createGemPaletteScrollView(gemsGridView);
                                v.invalidate();
                            } else if(v.getId() == 11){
                                NailActivity.openPlayStoreLink(context);
                            }
                        }
                    }
                }
            });
            decorateTopScrollViewLayout.addView(imgBtnTab);
        }
    }

    /**
     * Create gems palette scroll view
     */
    private static void createGemPaletteScrollView(final RecyclerView gemsGridView) {

        gemsGridView.setVisibility(View.VISIBLE);

        // The grid and its layout manager are rebuilt on every open, so the adapter always
        // reflects the current displayingPalette.
        GridLayoutManager layoutManager = new GridLayoutManager(context, Constants.kNumberOfColumnsInGemsPalettes);
        gemsGridView.setHasFixedSize(true);
        gemsGridView.setLayoutManager(layoutManager);

        // The adapter is given the palette number, which it presumably uses to list that palette's
        // gems.
        GemsRecyclerAdapter adapter = new GemsRecyclerAdapter(context, displayingPalette);
        adapter.setOnGemClickListener(new GemsRecyclerViewHolder.OnGemClickListener() {
            @Override
            public void onClick(int adapterPosition) {
                Sounds.getInstance().playSound(Sounds.SOUND_CHOOSE_GEM, context);
                gemsGridView.setVisibility(View.GONE);
                activeChoosePaletteButton.getBackground().setAlpha(255);

                // Adapter positions start at 0 but gem numbers start at 1, so position 0 adds gem
                // 1. addGem runs before displayingPalette is reset because it needs the palette
                // number for the image name.
                addGem(adapterPosition + 1);
                displayingPalette = -1;
            }
        });
        gemsGridView.setAdapter(adapter);
    }

    public static void addGem(int gemNumber) {

        // For example, palette 3 and gem 7 give the base name gem03_07. The first frame is then
        // gem03_07_01, and gem03_07_02 is checked for animation.
        String imageBaseName = "gem"
                + String.format("%02d", displayingPalette) + "_"
                + String.format("%02d", gemNumber);
        String imageName = imageBaseName + "_01";
        final int imageId = getResourceId(imageName, "drawable");

        final ScalableImageView scalableImageView = new ScalableImageView(context);
        // The view id, which the decoration takes too, is above the id of every view in the gem
        // layout, so that no two gems share one after a gem has been closed or knocked off.
        int gemId = 0;
        // An empty layout yields id 0. Children with ids 0, 1 and 4 yield 5.
        for (int i = 0; i < decoratesMainLayout.getChildCount(); i++) {
            gemId = Math.max(gemId, decoratesMainLayout.getChildAt(i).getId() + 1);
        }
        scalableImageView.setId(gemId);
        scalableImageView.setImage(imageId);
        decoratesMainLayout.addView(scalableImageView);
        final String finalImageName = imageName;
        final String finalImageBaseName = imageBaseName;

        // The Decoration is filled in 400 ms later, giving the new view time to be measured and
        // placed, so its position and size are not all zero. Until then, the gem is on screen but
        // not yet in Nails.
        scalableImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Decoration decoration = new Decoration();
                decoration.setId(scalableImageView.getId());
                // Center positions are stored as fractions of the display width. For example, x =
                // 100 and width = 200 on a 1000 px display give centerX = 0.2.
                decoration.setCenterX((scalableImageView.getX() + scalableImageView.getWidth() / 2)
                        / Constants.kDisplayWidth);
                // The top bar height squareViewY is subtracted, so that Y is measured from the
                // nail area, the same area makeScreenshot crops. Y is also divided by the width,
                // because that area is a square of display width.
                decoration.setCenterY((scalableImageView.getY() + scalableImageView.getHeight() / 2 - Constants.squareViewY)
                        / Constants.kDisplayWidth);

                decoration.setDecorationWidth(scalableImageView.getWidth());
                decoration.setDecorationHeight(scalableImageView.getHeight());
                Drawable drawable = context.getResources().getDrawable(imageId);

                int imageHeight = drawable.getIntrinsicHeight();
                int imageWidth = drawable.getIntrinsicWidth();

                // The base size is the image view height minus 30. Wide images are shrunk by their
                // aspect ratio. For example, height 230 gives 200, and a 100×50 drawable then
                // gives 200 × 50 / 100 = 100, which is stored divided by the display width.
                float scale = scalableImageView.getImageView().getHeight() - 30;
                if (imageWidth > imageHeight) {
                    scale = scale * imageHeight / imageWidth;
                }
                decoration.setScale(scale / Constants.kDisplayWidth);

                decoration.setImageName(finalImageName);
                decoration.setRotation(scalableImageView.getRotation());
                decoration.setHue(scalableImageView.getHue());

                String secondFrameName = finalImageBaseName + "_02";
                // getIdentifier returns 0 when no drawable has that name, so only gems with a
                // second frame are animated.
                if (getResourceId(secondFrameName, "drawable") != 0) {
                    AnimationUtils.animateImageView(context, scalableImageView.getImageView(), finalImageBaseName);
                }
                Nails.getInstance().getDecorations().add(decoration);
            }
        }, 400);
    }

    /**
     * Looks a resource up by name in this app's package. The result is 0 when no resource with
     * that name and type exists.
     */
    public static int getResourceId(String imageName, String imageType) {
        int resource = context.getResources().getIdentifier(imageName,
                imageType, context.getPackageName());
        return resource;
    }

    /**
     * Save current manicure
     */
    public static void saveNails(final LinearLayout saveLayout) {
        // Saves the screenshot and the current lacquer to files before the name is asked for. The
        // dialog then only names the manicure and writes it to the database.
        Sounds.getInstance().playSound(Sounds.SOUND_CAMERA, context);
        // save screenshot
        Bitmap screenshotFromCanvas = DecorateHandler.makeScreenshot();
        Nails.getInstance().saveBitmapToFile(context,
                screenshotFromCanvas, SAVE_NAIL_BITMAP, true);

        Nails.getInstance().saveBitmapToFile(context,
                Nails.getInstance().getNailColor(), SAVE_NAIL_LACQUER, true);

        final EditText etNailsName = (EditText) saveLayout
                .findViewById(R.id.etSaveName);
        // The dialog reuses the passed-in layout and finds its name field and buttons by id.
        etNailsName.setHint(R.string.saveNailsHint);

        Button savebtn = (Button) saveLayout.findViewById(R.id.btnNailsSave);
        Button cancelBtn = (Button) saveLayout
                .findViewById(R.id.btnNailsCancel);

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(R.string.saveNailsMessage);
        alertDialog.setView(saveLayout);

        alertDialog.show();

        savebtn.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                String fileName = etNailsName.getText().toString();
                // An empty name gets its own toast. The regex then requires at least one character
                // other than a space, so a name of only spaces is rejected with a different toast.
                if (fileName == null || fileName.equals("")) {
                    showToast(R.string.saveNoName);
                } else if (!Pattern.compile(".*[^ ].*").matcher(fileName)
                        .matches()) {
                    showToast(R.string.saveOnlySpaces);
                } else {
                    // Names over 50 characters are cut to 47 and given "...", so the stored name
                    // is exactly 50. For example, a 60-character name becomes 50.
                    if (fileName.length() > 50) {
                        fileName = fileName.substring(0,
                                47)
                                + "...";
                    }
                    Nails.getInstance().setNailName(fileName);

                    // The confirmation dialog is shown right after this call returns, including
                    // when a replace question has just been opened.
                    saveNailsToDatabase(Nails.getInstance());
                    alertDialog.dismiss();
                    AlertDialogBuilder.showDialog(context,
                            R.string.nails_are_saved_title,
                            R.string.nails_are_saved);
                }
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Adds the Nails to the database unless a stored manicure has the same name. In that case the
     * replace dialog decides instead.
     */
    private static void saveNailsToDatabase(Nails nails) {
        boolean replaceShouldBeCancelled = false;

        DatabaseHelper dbInstance = DatabaseHelper.getInstance(context);
        List<Nails> allNails = dbInstance.getAllLocalNails();

        for (Nails nail : allNails) {
            if (nails.getNailName().equals(nail.getNailName())) {
                // A replace dialog opens for each stored manicure whose name matches.
                replaceShouldBeCancelled = isShowReplaceDialog(nail.getNailName());
            }
        }
        // isShowReplaceDialog returns true, so for a name already in the list this path never adds
        // a new row. Only the dialog's Yes button writes, through updateNails.
        if (!replaceShouldBeCancelled) {
            dbInstance.addNails(nails);
        }
    }

    private static void showToast(String string) {
        Toast tst = Toast.makeText(context, string, Toast.LENGTH_LONG);
        tst.setGravity(Gravity.CENTER, 0, 0);
        tst.show();
    }

    private static void showToast(int string) {
        Toast tst = Toast.makeText(context, string, Toast.LENGTH_LONG);
        tst.setGravity(Gravity.CENTER, 0, 0);
        tst.show();
    }

    /**
     * replace custom nails with new one?
     */
    private static Boolean isShowReplaceDialog(String fileName) {
        // The cast needs the context to be a NailActivity.
        final DatabaseHelper dbInstance = DatabaseHelper.getInstance(context);

        LayoutInflater inflater = ((NailActivity) context)
                .getLayoutInflater();
        LinearLayout messageLayout = (LinearLayout) inflater.inflate(
                R.layout.warning_dialog, null);

        TextView messageTV = (TextView) messageLayout
                .findViewById(R.id.tvMessage);

        Button btnMessageYes = (Button) messageLayout
                .findViewById(R.id.btnMessageOk);
        Button btnMessageNo = (Button) messageLayout
                .findViewById(R.id.btnMessageCancel);

        // The message shows the name held by the Nails singleton, which saveNails has just set to
        // the entered name.
        messageTV.setText(String.format(
                context.getString(R.string.saveExistingName), Nails
                        .getInstance().getNailName()));

        final AlertDialog replaceAlertDialog = new AlertDialog.Builder(context).create();
        replaceAlertDialog.setTitle(R.string.messageTitle);

        replaceAlertDialog.setView(messageLayout);
        replaceAlertDialog.show();

        btnMessageYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replaces the stored manicure with the current Nails singleton.
                dbInstance.updateNails(Nails.getInstance());
                replaceAlertDialog.dismiss();
            }
        });

        btnMessageNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                replaceAlertDialog.dismiss();
            }
        });
        // The dialog does not block, so the method returns before any button is pressed. It yields
        // true in every case.
        return true;
    }


    /**
     * Take screenshot of current manicure
     */
    public static Bitmap makeScreenshot() {

        // Frees the previous capture first, so at most one screenshot bitmap is held in the static
        // field.
        cleanScreenshotBitmap();

        // The top tool bar and the button bar are hidden so they do not appear in the capture.
        // Both are made visible again after the crop.
        mainLayout.setVisibility(View.GONE);
        RelativeLayout buttonsMainLayout = (RelativeLayout) ((NailActivity) context)
                .findViewById(R.id.buttonsMainLayout);
        buttonsMainLayout.setVisibility(View.GONE);

        View v1 = ((NailActivity) context).getWindow().getDecorView();

        // enable drawing cache
        v1.requestFocus();
        // The decor view's drawing cache gives a bitmap of the whole window. It is destroyed below
        // once the crop has been copied out.
        v1.setDrawingCacheEnabled(true);
        // build the cache so that a bitmap of the view is available
        v1.buildDrawingCache();
        Bitmap bitmap = v1.getDrawingCache();

        // status bar height
        Rect rectangle = new Rect();
        Window window = ((NailActivity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible display frame is the status bar height, so the crop can start
        // below it.
        int statusBarHeight = rectangle.top;

        // Scale bitmap
        double scale = 1;
        // Scale bitmap only if its x size is more than needed
        if (Constants.kDisplayWidth > Constants.TITLE_IMAGE_MAX_RESOLUTION) {
            // Screenshots are capped at TITLE_IMAGE_MAX_RESOLUTION wide. For example, a 1440 px
            // width with a cap of 720 gives scale 2 and a 720×720 output, while a width at or
            // below the cap keeps scale 1.
            scale = (double) Constants.kDisplayWidth
                    / (double) Constants.TITLE_IMAGE_MAX_RESOLUTION;
        }
        int screenshotSize = (int) ((double) Constants.kDisplayWidth / scale);

        // Crops a square one display-width wide, starting below the status bar and the top bar.
        Bitmap nailsBitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight
                + Constants.squareViewY, Constants.kDisplayWidth, Constants.kDisplayWidth);
        Bitmap scaledOutput = Bitmap.createScaledBitmap(nailsBitmap,
                screenshotSize, screenshotSize, false);
        // At the same size the scaled bitmap is the crop itself, which must then be kept.
        if (scaledOutput != nailsBitmap) {
            nailsBitmap.recycle();
        }
        // reset to non-drawing cache
        v1.destroyDrawingCache();

        mainLayout.setVisibility(View.VISIBLE);
        buttonsMainLayout.setVisibility(View.VISIBLE);
        // Hides gem editing controls anywhere in the window after the capture.
        ViewUtils.hideGemControls((ViewGroup) v1);

        // The returned bitmap is also kept here, so the next capture or reset recycles it. Callers
        // must not use it after that.
        screenshot = scaledOutput;

        return scaledOutput;
    }

    private static void cleanScreenshotBitmap() {
        // Clean previous screenshot
        if (screenshot != null) {
            screenshot.recycle();
            screenshot = null;
        }
    }

    /**
     * Builds a mail intent whose body is the share text filled with the app name and a store link,
     * and whose attachment is the screenshot saved to the media store.
     */
    public static void sendMail() {
        String share_text = DecorateHandler.context
                .getString(R.string.share_text);
        // The store link uses this app's package name, so it points to whichever package is
        // running.
        String playstoreUrl = "https://play.google.com/store/apps/details?id="
                + DecorateHandler.context.getPackageName() + "&hl=en";
        String appFullName = DecorateHandler.context
                .getString(R.string.app_name);
        String formattedText = String.format(Locale.getDefault(), share_text,
                appFullName, playstoreUrl);
        try {
            Bitmap bitmap = DecorateHandler.makeScreenshot();

            // Writes the capture into the device image store and returns its content URI as a
            // string, which is what the mail intent can attach.
            String path = MediaStore.Images.Media.insertImage(
                    context.getContentResolver(), bitmap, "Manicure",
                    null);
            Uri screenshotUri = Uri.parse(path);
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "A pic for you!");
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(formattedText));
            emailIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            emailIntent.setType("text/html");
            emailIntent.setData(Uri.parse("mailto:"));

            context.startActivity(Intent.createChooser(emailIntent, "Send mail via..."));
            // The image is already in the media store, so the bitmap can be freed once the chooser
            // has been started.
            cleanScreenshotBitmap();
        } catch (ActivityNotFoundException e) {
            // Thrown when no app can handle the intent, and reported to the user as a missing mail
            // client.
            ViewUtils.showAlert(
                    context,
                    context.getString(R.string.error),
                    context.getString(R.string.no_email_clients));
            Log.e("email", "No email clients installed");
        } catch (Exception e) {
            // Any other failure, including one from the capture or the media store insert, ends in
            // a generic alert.
            ViewUtils.showAlert(context, "Error!","Please try again later");
            e.printStackTrace();
        }
    }


    /**
     * Shares the screenshot straight to the Instagram app, with the hashtag string as text. The
     * screenshot bitmap is left in the static field for the next capture to recycle.
     */
    public static void shareInstagram() {
        String hashtags = context.getResources().getString(R.string.hashtags);
        try {
            Bitmap bitmap = DecorateHandler.makeScreenshot();
            String path = MediaStore.Images.Media.insertImage(
                    context.getContentResolver(), bitmap, "GlitterNails",
                    null);
            Uri screenshotUri = Uri.parse(path);
            Intent instagramIntent = new Intent(Intent.ACTION_SEND);
            instagramIntent.setType("image/*");
            instagramIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            instagramIntent.putExtra(Intent.EXTRA_TEXT, hashtags);
            // Pinning the package means that no chooser appears, and a missing app raises
            // ActivityNotFoundException, which is handled below.
            instagramIntent.setPackage("com.instagram.android");
            context.startActivity(instagramIntent);

        } catch (ActivityNotFoundException e) {

            // The OK button does nothing beyond the default dismiss.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder
                    .setMessage("You must have the instagram application installed")
                    .setTitle(null);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });


            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } catch (Exception e) {
            ViewUtils.showAlert(context, "Error!","Please try again later");
            e.printStackTrace();
        }
    }

}
