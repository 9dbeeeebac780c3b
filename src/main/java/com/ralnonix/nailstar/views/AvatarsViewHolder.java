/*
 * Sets up each avatar grid cell as a square ImageView sized from Constants.kDisplayWidth, gives it
 * a frame background drawable and padding from a dimension resource, and makes the holder the
 * cell's click listener.
 */
package com.ralnonix.nailstar.views;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.common.Constants;

public class AvatarsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView avatarImageView;

    public AvatarsViewHolder(View view) {
        super(view);

        // Integer division sets the side, e.g. a kDisplayWidth of 1080 gives 216 by 216 cells.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.MarginLayoutParams(Constants.kDisplayWidth / 5, Constants.kDisplayWidth / 5);
        view.setLayoutParams(layoutParams);

        view.setOnClickListener(this);

        // The item view passed in must itself be an ImageView, or this cast throws.
        avatarImageView = (ImageView) view;
        avatarImageView.setBackgroundResource(R.drawable.pen_frame_closed);

        Resources resources = view.getContext().getResources();
        float padding = resources.getDimension(R.dimen.avatar_padding);
        int dimen = (int) padding;
        avatarImageView.setPadding(dimen, dimen, dimen, dimen);
    }

    @Override
    public void onClick(View view) {
    }


    public interface OnAvatarClickListener {
        void onClick(int position);
    }
}
