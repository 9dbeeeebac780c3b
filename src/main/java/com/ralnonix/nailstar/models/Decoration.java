/*
 * Describes one decoration placed on a nail and is serialised with Gson under db-prefixed keys.
 * id, nailsId and the pixel size are transient and stay out of the JSON. Position, hue, image name
 * and scale pass through unchanged, while rotation is held in radians but read and written in
 * degrees.
 */
package com.ralnonix.nailstar.models;

import com.google.gson.annotations.SerializedName;

public class Decoration {
    /**
     * Gson skips transient fields in both directions, so a parsed Decoration keeps these at 0
     * until they are set.
     */
    private transient int id;
    private transient int nailsId;
    @SerializedName("dbCenterX")
    private float centerX;
    @SerializedName("dbCenterY")
    private float centerY;
    private transient int decorationWidth;
    private transient int decorationHeight;
    /**
     * Holds radians, so dbAngle in the JSON is in radians. The 0 default reads back as 0 degrees.
     */
    @SerializedName("dbAngle")
    private float rotation = 0;
    @SerializedName("dbHue")
    private float hue = 0;
    @SerializedName("dbImageName")
    private String imageName;
    @SerializedName("dbScale")
    private float scale;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNailsId() {
        return nailsId;
    }

    public void setNailsId(int nailsId) {
        this.nailsId = nailsId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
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
    public int getDecorationWidth() {
        return decorationWidth;
    }
    public void setDecorationWidth(int decorationWidth) {
        this.decorationWidth = decorationWidth;
    }
    public int getDecorationHeight() {
        return decorationHeight;
    }
    public void setDecorationHeight(int decorationHeight) {
        this.decorationHeight = decorationHeight;
    }
    public float getRotation() {
        // Converts the stored radians back to degrees, so a stored PI/2 returns about 90.
        return (float) (rotation * 180 / Math.PI);
    }
    public void setRotation(float rotation) {
        // Degrees in, radians stored: setRotation(180) stores PI rounded to float precision.
        this.rotation = (float) (rotation * Math.PI / 180);
    }
    public float getHue() {
        return hue;
    }
    public void setHue(float hue) {
        this.hue = hue;
    }
    public float getScale() {
        return scale;
    }
    public void setScale(float scale) {
        this.scale = scale;
    }
}
