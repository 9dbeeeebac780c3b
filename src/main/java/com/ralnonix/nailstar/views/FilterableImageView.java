package com.ralnonix.nailstar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that remembers the hue shift (-0.5 to 0.5) last applied to its image.
 */
public class FilterableImageView extends ImageView {

    private float hue = 0.0f;

    public FilterableImageView(Context context) {
        super(context);
    }

    public FilterableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getHue() {
        return hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }
}
