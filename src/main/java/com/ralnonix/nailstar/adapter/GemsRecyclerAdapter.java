/*
 * Feeds a RecyclerView with 32 gem cells for one palette, with image resources named by palette
 * and position. Each bind loads the gem's first frame as a static image. If a second frame exists,
 * the bind shows an AnimationDrawable built from the frames, and then draws the frame background.
 * The click listener is handed to each holder when it is created, so it must be set through
 * setOnGemClickListener before the list creates its holders.
 */
package com.ralnonix.nailstar.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.utils.AnimationUtils;
import com.ralnonix.nailstar.utils.ResourceUtils;
import com.ralnonix.nailstar.views.GemsRecyclerViewHolder;

public class GemsRecyclerAdapter extends RecyclerView.Adapter<GemsRecyclerViewHolder> {

    private Context context;
    private int paletteNumber;
    private GemsRecyclerViewHolder.OnGemClickListener listener;

    /**
     * The listener is not taken here; holders created before setOnGemClickListener is called keep
     * a null listener.
     */
    public GemsRecyclerAdapter(Context context, int paletteNumber) {
        this.context = context;
        this.paletteNumber = paletteNumber;
    }

    @Override
    public GemsRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConstraintLayout gemLayout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gems, parent, false);
        GemsRecyclerViewHolder gemsRecyclerViewHolder = new GemsRecyclerViewHolder(gemLayout, listener);
        return gemsRecyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(GemsRecyclerViewHolder holder, int position) {
        // Palette 3 at position 0 gives the base "small_gem03_01", the static image
        // "small_gem03_01_01" and the second-frame check "small_gem03_01_02".
        String gemAnimFileName = "small_gem" + String.format("%02d", paletteNumber) + "_" + String.format("%02d", position + 1);
        String gemImageFileName = gemAnimFileName + "_01";

        int gemImageId = ResourceUtils.getImageIdByName(context, gemImageFileName);
        Glide.with(context).load(gemImageId).skipMemoryCache(true).into(holder.gemImageView);

        int id = ResourceUtils.getImageIdByName(context, gemAnimFileName + "_02");
        // The code treats an id of 0 as a missing second frame, so single-frame gems keep only the
        // static image.
        if (id != 0) {
            AnimationDrawable gemAnimation = AnimationUtils.buildAnimation(context, gemAnimFileName);
            Glide.with(context).load("").skipMemoryCache(true).placeholder(gemAnimation).into(holder.gemImageView);
        }
        // Set on every bind after the image loads, so a recycled view always gets the closed pen
        // frame.
        holder.gemImageView.setBackgroundResource(R.drawable.pen_frame_closed);
    }

    public void setOnGemClickListener(GemsRecyclerViewHolder.OnGemClickListener onGemClickListener) {
        this.listener = onGemClickListener;
    }

    @Override
    public int getItemCount() {
        // Fixed count, so positions 01 to 32 are requested for each palette.
        return 32;
    }
}
