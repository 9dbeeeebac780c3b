/*
 * A glitter or particle image drawn rotated and scaled about its own center, either with random
 * looks or rebuilt from a saved Glitter model. Animating ones load a glitter_N drawable and fade
 * over and over once startAnimation() is called. Still ones load a particle_N drawable held at a
 * fixed alpha. getGlitterObject() turns the current state back into a Glitter, reusing and
 * updating one cached instance.
 */
package com.ralnonix.nailstar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.ralnonix.nailstar.models.Glitter;

import java.util.Random;

public class GlitterParticle extends ImageView {

    private String imageName;
    private float centerX, centerY;
    private float transparency;
    private int rotationAngle, animationDuration;
    private float zoomCoeffitient;
    private boolean animating;
    private Glitter glitterObject;
    /**
     * onDraw divides the zoom by this value; the default of 4 draws at a quarter of the zoom, and
     * setViewZoomK changes it.
     */
    private int viewZoomK = 4;

    public GlitterParticle(Context context) {
        super(context);
        Random rand = new Random();
        // Random ranges: rotation 0 to 359 degrees, duration 1000 to 2499 ms, zoom from 0.5 up to
        // 1.0, and an even chance of animating.
        rotationAngle = rand.nextInt(360);
        animationDuration = rand.nextInt(1500) + 1000;
        zoomCoeffitient = rand.nextFloat() / 2 + 0.5f;
        animating = rand.nextBoolean();
        if (animating) {
            int i = rand.nextInt(7);
            imageName = "glitter_" + i;
            // This gives 0.8 up to 1.3; glitter_0 is raised to at least 1, so its range is 1 to
            // 1.3.
            transparency = rand.nextFloat() / 2 + 0.8f;
            if (i == 0 && transparency < 1f) {
                transparency = 1f;
            }
        } else {
            imageName = "particle_" + rand.nextInt(4);
            // Alpha from 0.2 up to 1.2.
            transparency = rand.nextFloat() + 0.2f;
            // A zero-length AlphaAnimation with fill-after holds the view at this alpha.
            AlphaAnimation alphaAnimation = new AlphaAnimation(transparency, transparency);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            startAnimation(alphaAnimation);
        }
        // The drawable is looked up by name at runtime; getIdentifier returns 0 when no drawable
        // has that name.
        setImageResource(getResourceId(context, imageName, "drawable"));
    }

    public GlitterParticle(Context context, Glitter glitter) {
        super(context);
        imageName = glitter.getImageName();
        centerX = glitter.getCenterX();
        centerY = glitter.getCenterY();
        rotationAngle = glitter.getRotationAngle();
        animationDuration = glitter.getAnimationDuration();
        zoomCoeffitient = glitter.getZoomCoeffitient();
        animating = glitter.isAnimating();
        transparency = glitter.getTransparency();
        // Animating particles keep the default alpha here until startAnimation() is called.
        if (!animating) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(transparency, transparency);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            startAnimation(alphaAnimation);
        }
        setImageResource(getResourceId(context, imageName, "drawable"));
        glitterObject = glitter;
    }

    private static int getResourceId(Context context, String imageName, String type) {
        return context.getResources().getIdentifier(imageName, type, context.getPackageName());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Rotation and scale both pivot on the view center; e.g. a zoom of 0.8 with viewZoomK 4
        // draws at 0.2 size. The save/restore pair keeps these transforms off anything drawn later
        // on the canvas.
        canvas.rotate(rotationAngle, getWidth() / 2, getHeight() / 2);
        canvas.scale(zoomCoeffitient / viewZoomK, zoomCoeffitient / viewZoomK, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void startAnimation() {
        if (animating) {
            // Both fades share this random start time of 0 to 499, the particle's duration and
            // endless repeat; AnimationSet(false) lets each fade keep its own interpolator.
            int random = new Random().nextInt(500);
            Animation animation = new AlphaAnimation(0f, transparency);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setStartTime(random);
            animation.setDuration(animationDuration);
            animation.setRepeatCount(Animation.INFINITE);

            Animation alphaAnimation = new AlphaAnimation(transparency, 0f);
            alphaAnimation.setInterpolator(new AccelerateInterpolator());
            alphaAnimation.setStartTime(random);
            alphaAnimation.setDuration(animationDuration);
            alphaAnimation.setRepeatCount(Animation.INFINITE);

            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(animation);
            animationSet.addAnimation(alphaAnimation);
            startAnimation(animationSet);
        }
    }

    public Glitter getGlitterObject() {
        // A model that is already held is returned as the same object each time, and only its
        // center is refreshed, so its other fields stay as first set.
        if (glitterObject != null) {
            glitterObject.setCenterX(centerX);
            glitterObject.setCenterY(centerY);
            return glitterObject;
        }

        Glitter glitter = new Glitter();
        glitter.setImageName(imageName);
        glitter.setCenterX(centerX);
        glitter.setCenterY(centerY);
        glitter.setTransparency(transparency);
        glitter.setAnimationDuration(animationDuration);
        glitter.setRotationAngle(rotationAngle);
        glitter.setZoomCoeffitient(zoomCoeffitient);
        glitter.setAnimating(animating);

        glitterObject = glitter;
        return glitter;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public String getImageName() {
        return imageName;
    }

    public void setViewZoomK(int viewZoomK) {
        this.viewZoomK = viewZoomK;
    }
}
