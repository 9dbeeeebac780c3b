/*
 * Turns a seek bar into a hue control for a FilterableImageView. Each progress change only records
 * a hue, and the filter runs once, when the user lifts the finger, through
 * ImageFilterUtil.filterHue applied at once on copied frames.
 */
package com.ralnonix.nailstar.filtering;

import android.widget.SeekBar;

import com.ralnonix.nailstar.views.FilterableImageView;

public class HueSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    // Inner listener
    public interface OnHueValueChangedListener {
        void onHueValueChanged(float hue);
    }


    private FilterableImageView imageView;
    private float hue;
    private boolean decorationHue = false;


    public HueSeekBarListener(FilterableImageView imageView) {
        this.imageView = imageView;
    }

    public void setDecorationHue(boolean decorationHue) {
        this.decorationHue = decorationHue;
    }

    public void setImageView(FilterableImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 50 maps to 0 and 75 maps to 0.25, which filterHue turns into 90 degrees.
        hue = (float) progress / 100 - .5f;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ImageFilterUtil.filterHue(imageView, hue, decorationHue, true, true);
    }
}
