/*
 * Holds one gem cell's image and passes a tap anywhere on the cell to an OnGemClickListener, along
 * with the holder's position.
 */
package com.ralnonix.nailstar.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ralnonix.nailstar.R;

public class GemsRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private OnGemClickListener listener;

    public ImageView gemImageView;


    public GemsRecyclerViewHolder(View view, OnGemClickListener listener) {
        super(view);

        this.listener = listener;

        view.setOnClickListener(this);

        gemImageView = (ImageView) view.findViewById(R.id.ivGem);
    }

    @Override
    public void onClick(View view) {
        // With a null listener, taps do nothing.
        if (listener != null) {
            listener.onClick(getPosition());
        }
    }

    public interface OnGemClickListener {
        void onClick(int position);
    }
}
