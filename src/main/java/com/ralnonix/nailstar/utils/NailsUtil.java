/*
 * Resets a Nails model to a blank design, supplies the PaintingView it draws on, and orders saved
 * designs newest first. setDefaultModel clears the model's fields and lists. It then either resets
 * the model's current PaintingView to its bitmap's size or builds a new one through
 * getDefaultPaintingView, and stores the result both in the paintView field and on the model. The
 * paintView field therefore always holds the last view that was reset, built or set. sortNails is
 * static and uses none of this state.
 */
package com.ralnonix.nailstar.utils;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.views.PaintingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NailsUtil {

    /**
     * Model that setDefaultModel changes in place; setNails swaps it for another.
     */
    private Nails nails;
    public int brushSize;
    private Context context;

    /**
     * Last PaintingView that was reset, built or passed to setPaintView; each call to
     * getDefaultPaintingView overwrites it.
     */
    private PaintingView paintView;

    public NailsUtil(Context context, Nails nails) {
        this.context = context;
        this.nails = nails;
    }

    /**
     * withSkinTone only decides whether the skin color also returns to 0; every other field is
     * cleared on each call. Existing decoration and glitter lists are emptied in place rather than
     * replaced, so code holding those list references sees them empty too.
     */
    public void setDefaultModel(boolean withSkinTone) {
        nails.setDryed(false);
        nails.setNailColor(null);
        nails.setNailLength(0);
        nails.setNailBackground(0);
        nails.setNailShine(0.0f);
        if (withSkinTone) nails.setSkinColor(0);
        nails.setActiveColorId(0);
        nails.setActiveBrushSize(0);
        nails.setBackgroundHue(0);
        nails.setActiveBrushSize(0);
        nails.setNailName(null);
        nails.setPostId("");
        if (nails.getDecorations() == null) nails.setDecorations(new ArrayList<>());
        else nails.getDecorations().clear();
        if (nails.getGlitters() == null) nails.setGlitters(new ArrayList<>());
        else nails.getGlitters().clear();
        
        paintView = nails.getPaintingView();

        // A view that already has a bitmap is reset to that bitmap's width and height, keeping the
        // same view instance. Without a bitmap there is no size to reset to, so a fresh view is
        // built instead.
        if (paintView != null && paintView.mBitmap != null) {
            paintView.reset(paintView.mBitmap.getWidth(), paintView.mBitmap.getHeight());
            paintView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            paintView  = getDefaultPaintingView();
        }
        // Both branches end here, so the model always leaves this method holding a non-null view.
        nails.setPaintingView(paintView);
    }

    /**
     * Builds a new PaintingView with two paints. The drawing paint uses a transparent color and
     * round joins and caps. The eraser paint uses CLEAR transfer mode, which wipes pixels to
     * transparent. Both start at stroke width 0. The new view also replaces the paintView field.
     */
    public PaintingView getDefaultPaintingView() {

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(0);

        Paint mClean = new Paint();
        mClean.setAntiAlias(true);
        mClean.setDither(true);
        mClean.setStyle(Paint.Style.STROKE);
        mClean.setStrokeJoin(Paint.Join.ROUND);
        mClean.setStrokeCap(Paint.Cap.ROUND);
        mClean.setStrokeWidth(0);
        mClean.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // An 8-pixel normal blur softens the edge of each erased stroke.
        mClean.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
        
        paintView = new PaintingView(context);
        paintView.setPaint(mPaint);
        paintView.setClean(mClean);
        paintView.setBackgroundColor(Color.TRANSPARENT);
        return paintView;
    }

    public void setPaintView(PaintingView paintView) {
        this.paintView = paintView;
    }

    public PaintingView getPaintView() {
        return paintView;
    }

    public void setNails(Nails nails) {
        this.nails = nails;
    }

    public Nails getNails() {
        return nails;
    }

    /**
     * Sorts the given list in place, newest timestamp first, and returns the same list. Nails whose
     * timestamp is null or does not parse go after all others and compare equal among themselves.
     */
    public static List<Nails> sortNails(List<Nails> notSortedNails) {
        Collections.sort(notSortedNails, new Comparator<Nails>() {
            @Override
            public int compare(Nails nail1, Nails nail2) {
                if (nail1.getTimeStamp() != null && nail2.getTimeStamp() != null) {
                    Date firstDate = DateUtils.convertStringToDate(nail1.getTimeStamp());
                    Date secondDate = DateUtils.convertStringToDate(nail2.getTimeStamp());

                    if (firstDate != null && secondDate != null) {
                        // Passing the arguments in reversed order gives descending order: the
                        // later date returns a negative value and sorts first.
                        return secondDate.compareTo(firstDate);
                    }
                }
                // Reached when either stamp is null or fails to parse. Because false orders before
                // true, a valid stamp sorts ahead of an invalid one. For example, nail1 valid and
                // nail2 null gives compare(false, true) = -1, so nail1 comes first.
                return Boolean.compare(nail1.getTimeStamp() == null || DateUtils.convertStringToDate(nail1.getTimeStamp()) == null,
                        nail2.getTimeStamp() == null || DateUtils.convertStringToDate(nail2.getTimeStamp()) == null);
            }
        });

        return notSortedNails;
    }
}
