/*
 * Holds one nail design as a Gson-serialisable model. A process-wide current instance is reached
 * through getInstance and can be replaced through setNailsInstance. Transient fields such as
 * editor state, ids, live bitmaps and file paths stay out of the JSON, while the rest map to the
 * db-prefixed keys. toJson turns the nail colour, composited onto the nail-shape drawable, and the
 * title image into Base64 strings before handing the object to Gson. fromJson reverses this by
 * decoding those strings and writing each bitmap to a PNG through saveBitmapToFile, keeping only
 * the file path.
 */
package com.ralnonix.nailstar.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Base64;
import android.util.Log;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.utils.ViewUtils;
import com.ralnonix.nailstar.views.PaintingView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Nails {

    /**
     * Type codes for saveBitmapToFile that choose which path field receives the written file's
     * location.
     */
    public static final int NAIL_COLOR = 0;
    public static final int TITLE_IMAGE = 1;

    /**
     * Shared instance behind getInstance. setNailsInstance can replace it or set it to null, after
     * which the next getInstance builds a fresh one.
     */
    private static Nails nailsInstance;

    private transient String storageId = "";
    @SerializedName("dbName")
    private String nailName;
    private transient long nailOrder;
    private transient int nailsId;
    private transient String timeStamp;
    @SerializedName("dbNailLength")
    private int nailLength;
    @SerializedName("dbNailShine")
    private float nailShine;
    @SerializedName("dbSkinColor")
    private int skinColor;
    @SerializedName("dbBackground")
    private int nailBackground;
    @SerializedName("dbBackgroundHue")
    private float backgroundHue;

    @SerializedName("dbTabletLayout")
    private boolean tabletLayout;

    /**
     * Base64 text of the composited nail image. toJson fills it, and fromJson clears it again once
     * the bitmap has been written to disk.
     */
    @SerializedName("dbNailColor")
    private String nailColorBitmapString;
    @SerializedName("dbTitleImage")
    private String titleImageString;

    /**
     * Live bitmaps kept out of the JSON. After fromJson they stay null, and only the path fields
     * point at the saved PNGs.
     */
    private transient Bitmap nailColorBitmap;
    private transient Bitmap titleImage;
    private transient Boolean dryed;
    private transient PaintingView paintingView;
    private List<Decoration> decorations;
    private transient int activeColorId;
    private transient int activeDrawableId;
    private transient int activeBrushSize;
    private transient boolean colorIsThin;
    private transient boolean colorIsGlitter;
    private transient boolean load;
    private transient String nailColorPath;
    private transient String titleImagePath;

    private List<Glitter> glitters;
    /**
     * Starts empty, which isPosted reads as not posted. Gson builds Nails through its no-argument
     * constructor, so parsed objects also start with this empty value.
     */
    private transient String postId = "";
    /**
     * Synchronized so that two threads calling here cannot both see null and create separate
     * instances. A new instance takes its tablet flag from Constants.kIsTabletLayout.
     */
    public static synchronized Nails getInstance(){
        if (nailsInstance==null){
            nailsInstance= new Nails();
            nailsInstance.setTabletLayout(Constants.kIsTabletLayout);
        }
        return nailsInstance;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }

    public boolean shouldLoad() {
        return this.load;
    }
    public static void setNailsInstance(Nails nailsInstance) {
        Nails.nailsInstance = nailsInstance;
    }

	public int getNailsId(){
        return nailsId;
	}
	// Accepts booleans stored as numbers or strings as well as plain booleans
	private static final TypeAdapter<Boolean> booleanAsIntAdapter = new TypeAdapter<Boolean>() {
        // Writes plain JSON booleans or null. The number and string forms are accepted only when
        // reading.
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            // Peeking lets the token kind pick the conversion without consuming the token.
            JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                case NUMBER:
                    // Any non-zero integer counts as true, so 1 and -3 read as true and 0 as
                    // false. A fractional number such as 1.5 makes nextInt throw.
                    return in.nextInt() != 0;
                case STRING:
                    // Boolean.parseBoolean accepts only "true" in any letter case, so "1", "yes"
                    // or "" all read as false.
                    return Boolean.parseBoolean(in.nextString());
                default:
                    // Arrays and objects end up here. Inside fromJson this exception is caught and
                    // the whole parse returns null.
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
        }
    };
	public void setNailsId(int nailsId) {
        this.nailsId = nailsId;
	}
    public Boolean getDryed(){
        return dryed;
    }
    public void setDryed(Boolean dryed){
        this.dryed = dryed;
    }
    public Bitmap getNailColor() {
        return nailColorBitmap;
    }
    public void setNailColor(Bitmap nailColor) {
        this.nailColorBitmap = nailColor;
    }
    public int getNailLength() {
        return nailLength;
    }
    public void setNailLength(int nailLength) {
        this.nailLength = nailLength;
    }
    public int getNailBackground() {
        return nailBackground;
    }
    public void setNailBackground(int nailBackground) {
        this.nailBackground = nailBackground;
    }
    public float getNailShine() {
        return nailShine;
    }
    public void setNailShine(float nailShine) {
        this.nailShine = nailShine;
    }
    public String getNailName() {
        return nailName;
    }
    public void setNailName(String nailName) {
        this.nailName = nailName;
    }
    public long getNailOrder() {
        return nailOrder;
    }
    public void setNailOrder(long nailOrder) {
        this.nailOrder = nailOrder;
    }
    public int getSkinColor() {
        return skinColor;
    }
    public void setSkinColor(int skinColor) {
        this.skinColor = skinColor;
    }
    public String getTimeStamp() {
        return timeStamp;
    }
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
    public Bitmap getTitleImage() {
        return titleImage;
    }
    public void setTitleImage(Bitmap titleImage) {
        this.titleImage = titleImage;
    }
    public PaintingView getPaintingView() {
        return paintingView;
    }
    public void setPaintingView(PaintingView paintingView) {
        this.paintingView = paintingView;
    }
    public List<Decoration> getDecorations() {
        return decorations;
    }
    public void setDecorations(List<Decoration> decorations) {
        this.decorations = decorations;
    }
    public int getActiveColorId() {
        return activeColorId;
    }
    public void setActiveColorId(int activeColorId) {
        this.activeColorId = activeColorId;
    }
    public int getActiveDrawableId() {
        return activeDrawableId;
    }
    public void setActiveDrawableId(int activeDrawableId) {
        this.activeDrawableId = activeDrawableId;
    }
    public int getActiveBrushSize() {
        // A thin colour forces a size of 5 whatever was stored. The stored size is kept and is
        // returned again once colorIsThin is cleared.
        if (colorIsThin) return 5;
        return activeBrushSize;
    }
    public void setActiveBrushSize(int activeBrushSize) {
        this.activeBrushSize = activeBrushSize;
    }
    public List<Glitter> getGlitters() {
        return glitters;
    }
    public void setGlitters(List<Glitter> glitters) {
        this.glitters = glitters;
    }

    public boolean isColorIsGlitter() {
        return colorIsGlitter;
    }

    public void setColorIsGlitter(boolean colorIsGlitter) {
        this.colorIsGlitter = colorIsGlitter;
    }

    public boolean isColorIsThin() {
        return colorIsThin;
    }

    public void setColorIsThin(boolean colorIsThin) {
        this.colorIsThin = colorIsThin;
    }

    public boolean isPosted() {
        return !postId.isEmpty();
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getNailColorBitmapString() {
        return nailColorBitmapString;
    }

    public void setNailColorBitmapString(String nailColorBitmapString) {
        this.nailColorBitmapString = nailColorBitmapString;
    }

    public String getTitleImageString() {
        return titleImageString;
    }

    public void setTitleImageString(String titleImageString) {
        this.titleImageString = titleImageString;
    }

    public boolean isTabletLayout() {
        return tabletLayout;
    }

    public void setTabletLayout(boolean tabletLayout) {
        this.tabletLayout = tabletLayout;
    }

    public float getBackgroundHue() {
        return backgroundHue;
    }

    public void setBackgroundHue(float backgroundHue) {
        this.backgroundHue = backgroundHue;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public String getNailColorPath() {
        return nailColorPath;
    }

    public void setNailColorPath(String nailColorPath) {
        this.nailColorPath = nailColorPath;
    }

    public String getTitleImagePath() {
        return titleImagePath;
    }

    public void setTitleImagePath(String titleImagePath) {
        this.titleImagePath = titleImagePath;
    }

    /**
     * Returns the JSON for this design. As a side effect it overwrites nailColorBitmapString and
     * titleImageString, which keep the encoded data after the call. The nail string has to be
     * built first, because the title falls back to it.
     */
    public String toJson(Context context) {
        Bitmap fullNailBitmap = null;
        if (nailColorBitmap != null) {
            // Decoded mutable, since the nail colour is drawn onto it when no rescale happens.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.nail, options);
            Bitmap bitmapToSave = nailColorBitmap;
            // A bitmap over the limit in either dimension becomes a limit-by-limit square even if
            // its other side was smaller, so the aspect ratio is not kept.
            if (nailColorBitmap.getWidth() > Constants.NAIL_COLOR_MAX_RESOLUTION || nailColorBitmap.getHeight() > Constants.NAIL_COLOR_MAX_RESOLUTION) {
                bitmapToSave = Bitmap.createScaledBitmap(nailColorBitmap, Constants.NAIL_COLOR_MAX_RESOLUTION, Constants.NAIL_COLOR_MAX_RESOLUTION, false);
            }
            // The background is resized to the colour bitmap's size so that the overlay drawn at
            // 0,0 lines up with it. Only widths are compared, so a background whose width already
            // matches keeps its own height.
            if (background.getWidth() != bitmapToSave.getWidth()){
                background = Bitmap.createScaledBitmap(background, bitmapToSave.getWidth(), bitmapToSave.getHeight(), false);
            }
            // Draw the nail color on top of the nail shape
            Canvas canvas = new Canvas(background);
            canvas.drawBitmap(bitmapToSave, 0, 0, new Paint());
            fullNailBitmap = background;
        }
        // With no colour bitmap the string is set to null, so an encoding left from an earlier
        // call is not written out again.
        if (fullNailBitmap != null) {
            byte[] bytes = ViewUtils.getBitmapAsByteArray(fullNailBitmap);
            nailColorBitmapString = Base64.encodeToString(bytes, Base64.DEFAULT);
        } else {
            nailColorBitmapString = null;
        }

        if (titleImage != null) {
            Bitmap bitmapToSave = titleImage;
            if (titleImage.getWidth() > Constants.TITLE_IMAGE_MAX_RESOLUTION || titleImage.getHeight() > Constants.TITLE_IMAGE_MAX_RESOLUTION) {
                bitmapToSave = Bitmap.createScaledBitmap(titleImage, Constants.TITLE_IMAGE_MAX_RESOLUTION, Constants.TITLE_IMAGE_MAX_RESOLUTION, false);
            }
            byte[] bytes = ViewUtils.getBitmapAsByteArray(bitmapToSave);
            titleImageString = Base64.encodeToString(bytes, Base64.DEFAULT);
        } else {
            // With no title image, the composited nail doubles as the title. If that is null as
            // well, the title key is null.
            titleImageString = nailColorBitmapString;
        }
        // A plain Gson is enough for writing: transient and static fields are skipped by default,
        // and booleans are written as true or false, which the lenient reader also accepts.
        return new Gson().toJson(this);
    }

    /**
     * Returns null instead of throwing on any failure that reaches the catch. This covers
     * malformed JSON, a literal null document (whose null result fails at getGlitters), an
     * unexpected boolean token and bad Base64.
     */
    public static Nails fromJson(Context context, String nailsJson) {
        Nails nails;
        try {
            // The adapter is registered for both the wrapper and the primitive type, so it also
            // covers primitive fields such as tabletLayout and Glitter.animating in the nested
            // list.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Boolean.class, booleanAsIntAdapter)
                    .registerTypeAdapter(boolean.class, booleanAsIntAdapter)
                    .create();
            nails = gson.fromJson(nailsJson, Nails.class);
            // Missing lists are replaced with empty ones, so callers can iterate without null
            // checks.
            if (nails.getGlitters() == null) nails.setGlitters(new ArrayList<>());
            if (nails.getDecorations() == null) nails.setDecorations(new ArrayList<>());
            if (nails.getNailColorBitmapString() != null) {
                byte[] encodeByte =  Base64.decode(nails.getNailColorBitmapString(), Base64.DEFAULT);
                // The string is cleared before saving so the large Base64 text is not kept on the
                // object. keepBitmap false means only the file path is stored and the decoded
                // bitmap is recycled.
                nails.setNailColorBitmapString(null);
                nails.saveBitmapToFile(context, BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length), Nails.NAIL_COLOR, false);
            }
            if (nails.getTitleImageString() != null) {
                byte[] encodeByte =  Base64.decode(nails.getTitleImageString(), Base64.DEFAULT);
                nails.setTitleImageString(null);
                nails.saveBitmapToFile(context, BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length), Nails.TITLE_IMAGE, false);
            }
        } catch (Exception e) {
            Log.e("Nails.fromJson()", "Error during parsing such string: " + nailsJson);
            e.printStackTrace();
            return null;
        }
        return nails;
    }

    /**
     * Writes the bitmap as a PNG to a file named by the current millisecond in the app's private
     * files directory and records its absolute path in the field chosen by type. With keepBitmap
     * false the bitmap is recycled afterwards, so the caller must not use it again; with true it
     * is stored on this object instead. A type other than the two constants writes the file but
     * records nothing. Failures are only printed, and the path field keeps its earlier value.
     */
    public void saveBitmapToFile(Context context, Bitmap image, int type, boolean keepBitmap) {
        String fileName = (System.currentTimeMillis()) + ".png";
        File fileToSave = new File(context.getFilesDir(), fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileToSave.getAbsolutePath());
            // The quality value 100 has no effect for PNG, which is lossless.
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            switch (type) {
                case NAIL_COLOR: {
                    setNailColorPath(fileToSave.getAbsolutePath());
                    if (keepBitmap) {
                        setNailColor(image);
                    }
                    break;
                }
                case TITLE_IMAGE: {
                    setTitleImagePath(fileToSave.getAbsolutePath());
                    if (keepBitmap) {
                        setTitleImage(image);
                    }
                    break;
                }
            }
            if (!keepBitmap) {
                image.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the stream is released even when compress or a setter throws.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
