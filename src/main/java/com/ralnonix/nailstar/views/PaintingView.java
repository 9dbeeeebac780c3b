/*
 * A custom Android view that paints nail colour into an offscreen ARGB bitmap and, as the finger
 * drags, either stamps randomly rotated brush images or draws line segments that scatter glitter
 * particles. onSizeChanged or loadBitmap supplies mBitmap, and mCanvas wraps it; setColor, draw
 * and drawBitmap paint through mCanvas, and onDraw copies the bitmap to the screen. Glitter
 * particles are child views of an outside RelativeLayout given by setRlGlitter. Their glitter
 * objects are mirrored in the Nails singleton's list, which synchronizeGlitter rebuilds when the
 * finger lifts. onTouchEvent reads mPaint in draw mode, so setDefaultView or setPaint must run
 * before touches arrive.
 */
package com.ralnonix.nailstar.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.models.Nails;

import java.util.Random;

public class PaintingView extends View {

    /**
     * Offscreen image that holds every painted stroke and stamp. It is replaced by reset,
     * loadBitmap and setBitmap, and mCanvas has to be rebuilt whenever it is replaced.
     */
    public Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * Stroke paint for normal drawing; mClean below erases in CLEAR mode. Both are set by
     * setDefaultView.
     */
    private Paint mPaint;
    private Paint mClean;
    private RelativeLayout rlGlitter;
    /**
     * Makes setBasicBackground fill the bitmap only once; reset clears it so a fresh bitmap gets
     * the base colour again.
     */
    private boolean backgroundAlreadySet = false;

    /**
     * Last touch point of the current gesture; -1 means no earlier point yet, and ACTION_UP
     * restores that value.
     */
    float previousX = -1.0f;
    float previousY = -1.0f;

    // the currently displayed bitmap (to draw)
    private Bitmap scaledBitmap;
    private Path mPath = new Path();
    private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    private MaskFilter mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

    private Context viewContext;
    private Constants.PaintMode paintMode;

    public PaintingView(Context c) {
        super(c);
        viewContext = c;
        paintMode = Constants.PaintMode.PaintModeNone;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A bitmap set earlier by loadBitmap is kept rather than replaced; a canvas is rebuilt
        // around whichever bitmap is present.
        if (mBitmap == null){
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        mCanvas = new Canvas(mBitmap);
    }

    public void setIsBackgroundSet(boolean isBackgroundSet) {
        backgroundAlreadySet = isBackgroundSet;
    }

    /**
     * Starts over with a blank bitmap of the given size, default paint mode and no glitter views;
     * rlGlitter must already be set.
     */
    public void reset(int width, int height) {
        // destroy the resources before creating the new bitmap
        mBitmap.recycle();
        mBitmap = null;
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        backgroundAlreadySet = false;
        mCanvas = new Canvas(mBitmap);
        mPath.reset();
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        paintMode = Constants.PaintMode.PaintModeNone;
        rlGlitter.removeAllViews();
        invalidate();
    }

    /**
     * After this the view holds no bitmap, canvas, paints or path, so drawing needs them supplied
     * again first.
     */
    public void releaseData() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mPaint = null;
        mClean = null;
        mBlur = null;
        mBitmap = null;
        mCanvas = null;
        mPath = null;
        mBitmapPaint = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        // mPath is reset after each use in setColor and draw, so this normally draws an empty
        // path.
        canvas.drawPath(mPath, mPaint);
    }

    public void setBasicBackground() {
        if (! backgroundAlreadySet) {
            setColor(0xa1ff9ba1);
            backgroundAlreadySet = true;
        }
    }

    /**
     * Copies the image so the view owns a mutable ARGB_8888 bitmap; a null image keeps the current
     * one. If no canvas exists yet, onSizeChanged will later wrap the loaded bitmap, since it
     * keeps a non-null mBitmap.
     */
    public void loadBitmap(Bitmap image) {
        if (image != null) {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            mBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (mCanvas != null) {
            mCanvas = new Canvas(mBitmap);
            invalidate();
        }
    }

    /**
     * Floods the whole bitmap by stroking the vertical centre line with a stroke as wide as the
     * view. For example, at width 400 the line at x=200 covers x 0 to 400. Colour 0 switches to
     * CLEAR mode, which erases the bitmap to transparent.
     */
    public void setColor(int mColor) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(mColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(getWidth());
        if (mColor == 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        mPath.reset();
        mPath.moveTo(getWidth()/2, 0);
        mPath.lineTo(getWidth()/2, getHeight());
        if (mCanvas != null) {
            mCanvas.drawPath(mPath, paint);
        }
        mPath.reset();
    }

    /**
     * Paints one segment with either the erasing paint or the normal paint, then places or removes
     * glitter along it.
     */
    public void draw(float x1, float y1, float x2, float y2, boolean useClean) {
        mPath.reset();
        mPath.moveTo(x1, y1);
        mPath.lineTo(x2, y2);

        Paint paint = useClean ? mClean : mPaint;
        mCanvas.drawPath(mPath, paint);
        mPath.reset();

        createGlitter(x1, y1, x2, y2, useClean);
    }

    private void createGlitter(float x1, float y1, float x2, float y2, boolean clean) {
        float dx = x2 - x1;
        float dy = y2 - y1;

        double distance = Math.sqrt(dx*dx + dy*dy);
        // how many glitters to glue?
        int glitterCount = (int) Math.max(Math.ceil(distance/3), 1);
        float previousGlitterX = 0.0f;
        float previousGlitterY = 0.0f;

        for (int i=0; i<glitterCount; i++) {
            int currentBrushSize = Nails.getInstance().getActiveBrushSize();
            // interpolate glitter position
            float glitterX = x1 + dx*((float) i / (float) glitterCount);
            float glitterY = y1 + dy*((float) i / (float) glitterCount);

            if (!clean && Nails.getInstance().isColorIsGlitter()) {
                Random random = new Random();
                // Values 71 to 99 pass, so about 29 of every 100 candidates go on to the jitter
                // and spacing checks.
                if (random.nextInt(100) > 70) {
                    int radius = 5;
                    // add some random to the glitter center
                    double angle = random.nextInt(100)/15.0;
                    // radius minus nextInt(10) gives -4 to 5, scaled by (6 - brush size); brush
                    // size 1 yields -20 to 25 px, and size 6 yields no jitter.
                    float offset = (radius-random.nextInt(radius*2)) * (6 - currentBrushSize);
                    glitterX += offset * Math.cos(angle);
                    glitterY += offset * Math.sin(angle);

                    // only if far enough from the previous glitter
                    boolean previousGlittersFarEnough =
                            Math.abs(previousGlitterX - glitterX) > 30 && Math.abs(previousGlitterY - glitterY) > 30;

                    if (previousGlittersFarEnough && shouldAddSparkleToPoint(glitterX, glitterY)) {
                        createGlitterParticle(glitterX, glitterY);

                        previousGlitterX = glitterX;
                        previousGlitterY = glitterY;
                    }
                }
            } else {
                // clean mode - remove any glitter
                removeGlitters(glitterX, glitterY);
            }
        }
    }

    private boolean shouldAddSparkleToPoint(float targetX, float targetY) {
        return pointIsVisible(targetX, targetY) && ! enoughSperklesAroundPoint(targetX, targetY);
    }

    private boolean enoughSperklesAroundPoint(float targetX, float targetY) {
        // The search box scales with display width. A phone at width 1080 gives 1080*17/320 = 57.4
        // px, and a tablet gives 10/320 of the width; four or more particles inside the box count
        // as enough.
        float maximumDistance = Constants.kDisplayWidth * (Constants.kIsTabletLayout ? 10.0f : 17.0f) / 320.0f;

        int children = rlGlitter.getChildCount();
        int sparklesCount = 0;
        for (int i = children - 1; i >= 0; --i) {
            // Every child of rlGlitter is cast to GlitterParticle, so the container must hold
            // nothing else.
            GlitterParticle particle = (GlitterParticle) rlGlitter.getChildAt(i);
            if (Math.abs(particle.getCenterX() - targetX) < maximumDistance) {
                if (Math.abs(particle.getCenterY() - targetY) < maximumDistance) {
                    ++sparklesCount;
                }
            }
        }
        return sparklesCount > 3;
    }

    private boolean pointIsVisible(float targetX, float targetY) {
        return true;
    }

    /**
     * Rebuilds the shared list in child order so it matches the particles still on screen after
     * removals.
     */
    public void synchronizeGlitter() {
        Nails.getInstance().getGlitters().clear();
        for (int i = 0; i < rlGlitter.getChildCount(); i++) {
            GlitterParticle glitterParticle = (GlitterParticle) rlGlitter.getChildAt(i);
            Nails.getInstance().getGlitters().add(glitterParticle.getGlitterObject());
        }
    }

    /**
     * Resolves a resource id from its name at runtime; getIdentifier returns 0 when no such
     * resource exists.
     */
    private static int getResourceId(Context context, String pVariableName, String pResourcename) {
        return context.getResources().getIdentifier(pVariableName, pResourcename, context.getPackageName());
    }

    private void createGlitterParticle(float glitterX, float glitterY) {
        GlitterParticle glitterParticle = new GlitterParticle(viewContext);
        // no automatic detection of pixel density
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTargetDensity = 160;
        Bitmap bmp = BitmapFactory.decodeResource(viewContext.getResources(),
                getResourceId(viewContext, glitterParticle.getImageName(), "drawable"),
                options);
        // The decoded image is used only to measure its size and is recycled straight away.
        int imageWidth = bmp.getWidth();
        int imageHeight = bmp.getHeight();
        bmp.recycle();
        // Integer division halves the size. The stored centre values are these top-left offsets,
        // and the distance checks compare touch points against them.
        float x = glitterX - imageWidth / 2;
        float y = glitterY - imageHeight / 2;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int) x, (int) y, 0, 0);
        glitterParticle.setLayoutParams(layoutParams);
        glitterParticle.setCenterX(x);
        glitterParticle.setCenterY(y);
        rlGlitter.addView(glitterParticle);
        glitterParticle.startAnimation();

        Nails.getInstance().getGlitters().add(glitterParticle.getGlitterObject());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside draw mode touches are ignored, but true is still returned so the gesture is
        // consumed.
        if (paintMode.equals(Constants.PaintMode.PaintModeDraw)) {
            float xPos = event.getX();
            float yPos = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A non-zero active drawable selects stamp mode; the image is decoded and
                    // scaled once per gesture.
                    if (Nails.getInstance().getActiveDrawableId() != 0) {
                        Bitmap bitmap = BitmapFactory.decodeResource(viewContext.getResources(),
                                Nails.getInstance().getActiveDrawableId());
                        scaledBitmap = createScaledBitmap(bitmap);
                    } else {
                        scaledBitmap = null;
                    }

                    if (scaledBitmap != null) {
                        drawBitmap(xPos, yPos, scaledBitmap);
                        removeGlitters(xPos, yPos);
                    }
                    invalidate();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Nothing is drawn until a previous point exists, so the first move only
                    // records its position. In line mode, a transparent paint colour draws
                    // nothing.
                    if ((previousX != -1.0f && previousY != -1.0f) && scaledBitmap != null) {
                        drawBitmap(xPos, yPos, scaledBitmap);
                        removeGlitters(xPos, yPos);
                    } else if ((previousX != -1.0f && previousY != -1.0f) && mPaint.getColor() != Color.TRANSPARENT) {
                        draw(previousX, previousY, xPos, yPos, false);
                    }
                    previousX = xPos;
                    previousY = yPos;
                    invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                    previousX = -1.0f;
                    previousY = -1.0f;
                    if (mPaint.getColor() != Color.TRANSPARENT) {
                        synchronizeGlitter();
                    }

                    invalidate();
                    break;
            }
        }

        return true;
    }

    /**
     * Stamp width for a phone is displayWidth*(0.2 - 0.032*size)*0.7; at width 1080 and size 1
     * that is 1080*0.168*0.7 = 127 px. The brush size must keep this at least 1 px, since
     * createScaledBitmap needs a positive size.
     */
    private Bitmap createScaledBitmap(Bitmap bitmap) {
        int currentBrushSize = Nails.getInstance().getActiveBrushSize();
        double sizeMultiplier = 0.2 - 0.032 * currentBrushSize;
        float scaledSizeWidth = (float) (Constants.kDisplayWidth * sizeMultiplier);
        if (Constants.kIsTabletLayout) {
            scaledSizeWidth = (float) (Constants.kDisplayWidth * (0.15 - currentBrushSize * 0.027));
        }

        double brushScaleForOriginalImage = 0.7;
        scaledSizeWidth *= brushScaleForOriginalImage;

        return Bitmap.createScaledBitmap(bitmap, (int) scaledSizeWidth, (int) scaledSizeWidth, true);
    }

    /**
     * Each stamp gets a random 0 to 359 degree turn. The rotated bitmap's bounds grow, so centring
     * uses the rotated size.
     */
    private void drawBitmap(float xPos, float yPos, Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();
        Random rand = new Random();
        matrix.postRotate(rand.nextInt(360));

        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
                bitmapHeight, matrix, true);

        mCanvas.drawBitmap(rotatedBitmap, xPos - (rotatedBitmap.getWidth() / 2), yPos
                - (rotatedBitmap.getHeight() / 2), mBitmapPaint);
    }

    private void removeGlitters(float touchX, float touchY) {
        // Walking backwards keeps indices valid as views are removed.
        for (int i = rlGlitter.getChildCount() - 1; i >= 0; --i) {
            GlitterParticle glitterParticle = (GlitterParticle) rlGlitter.getChildAt(i);
            // Half-width of the erase box: (7 - size)*4, giving 24 px at size 1 and 4 px at size
            // 6.
            int glitterRemoveArea = (7 - Nails.getInstance().getActiveBrushSize()) * 4;
            if (Math.abs(glitterParticle.getCenterX() - touchX) < glitterRemoveArea &&
                    Math.abs(glitterParticle.getCenterY() - touchY) < glitterRemoveArea) {
                glitterParticle.clearAnimation();
                rlGlitter.removeView(glitterParticle);

                if (glitterParticle.getGlitterObject() != null) {
                    Nails.getInstance().getGlitters().remove(glitterParticle.getGlitterObject());
                }
            }
        }
    }

    /**
     * The transparent default paint makes line moves draw nothing until setPaintColor is called.
     * The clean paint erases with blurred edges, and width 0 is a hairline stroke.
     */
    public void setDefaultView() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(0);

        Paint cleanPaint = new Paint();
        cleanPaint.setAntiAlias(true);
        cleanPaint.setDither(true);
        cleanPaint.setStyle(Paint.Style.STROKE);
        cleanPaint.setStrokeJoin(Paint.Join.ROUND);
        cleanPaint.setStrokeCap(Paint.Cap.ROUND);
        cleanPaint.setStrokeWidth(0);
        cleanPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        cleanPaint.setMaskFilter(new BlurMaskFilter(8,
                BlurMaskFilter.Blur.NORMAL));

        setPaint(paint);
        setClean(cleanPaint);

        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setPaintMode(Constants.PaintMode mode) {
        paintMode = mode;
    }
    /**
     * Changes the shared stroke paint in place, so mPaint must already be set.
     */
    public void setPaintColor(int color) {
        this.getPaint().setColor(color);
    }
    public void setPaintStrokeWidth(float width) {
        this.getPaint().setStrokeWidth(width);
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setPaint(Paint mPaint) {
        this.mPaint = mPaint;
    }

    public Paint getClean() {
        return mClean;
    }

    public void setClean(Paint mClean) {
        this.mClean = mClean;
    }

    public MaskFilter getmBlur() {
        return mBlur;
    }

    public void setmBlur(MaskFilter mBlur) {
        this.mBlur = mBlur;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    /**
     * Container for glitter particle views, kept apart from this view's bitmap; it must be set
     * before reset or any glitter work.
     */
    public void setRlGlitter(RelativeLayout rlGlitter) {
        this.rlGlitter = rlGlitter;
    }

    public void setBackgroundAlreadySet(boolean backgroundAlreadySet) {
        this.backgroundAlreadySet = backgroundAlreadySet;
    }
}
