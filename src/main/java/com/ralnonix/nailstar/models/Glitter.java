/*
 * Describes one glitter layer and is serialised with Gson under db-prefixed keys. Both centre
 * coordinates are stored divided by Constants.kDisplayWidth and multiplied back in the getters, so
 * the JSON holds values relative to that width. Rotation is stored in radians but exposed as whole
 * degrees.
 */
package com.ralnonix.nailstar.models;

import com.ralnonix.nailstar.common.Constants;
import com.google.gson.annotations.SerializedName;

public class Glitter {
    @SerializedName("dbImageName")
    private String imageName;
    @SerializedName("dbCenterX")
    private float centerX;
    @SerializedName("dbCenterY")
    private float centerY;
    @SerializedName("dbTransparency")
    private float transparency;
    @SerializedName("dbDuration")
    private int animationDuration;
    @SerializedName("dbRotationAngle")
    private float rotationAngle;
    @SerializedName("dbZoomCoeffitient")
    private float zoomCoeffitient;
    @SerializedName("dbAnimating")
    private boolean animating;

    public String getImageName() {
        return imageName;
    }
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
    public float getCenterX() {
        // Both axes scale by kDisplayWidth, so with W as that width, setCenterY(W/2) stores 0.5
        // just as setCenterX(W/2) does.
        return centerX * Constants.kDisplayWidth;
    }
    public void setCenterX(float centerX) {
        this.centerX = centerX / Constants.kDisplayWidth;
    }
    public float getCenterY() {
        return centerY * Constants.kDisplayWidth;
    }
    public void setCenterY(float centerY) {
        this.centerY = centerY / Constants.kDisplayWidth;
    }
    public float getTransparency() {
        return transparency;
    }
    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }
    public int getAnimationDuration() {
        return animationDuration;
    }
    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }
    public int getRotationAngle() {
        // The int cast truncates toward zero, so a stored angle worth 44.9 degrees returns 44 and
        // one worth -44.9 returns -44.
        return (int) (rotationAngle * 180 / Math.PI);
    }
    public void setRotationAngle(int rotationAngle) {
        // Converts whole degrees to radians, so setRotationAngle(90) stores about 1.5708.
        this.rotationAngle = (float) (rotationAngle * Math.PI / 180);
    }
    public float getZoomCoeffitient() {
        return zoomCoeffitient;
    }
    public void setZoomCoeffitient(float zoomCoeffitient) {
        this.zoomCoeffitient = zoomCoeffitient;
    }
    public boolean isAnimating() {
        return animating;
    }
    public void setAnimating(boolean animating) {
        this.animating = animating;
    }
}
