/*
 * Feeds a RecyclerView with 64 avatar images taken from drawable resources named by position. Each
 * cell is a bare ImageView, and a click reports the cell's current adapter position to the
 * listener given to the constructor.
 */
package com.ralnonix.nailstar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralnonix.nailstar.utils.ResourceUtils;
import com.ralnonix.nailstar.views.AvatarsViewHolder;

public class AvatarsAdapter extends RecyclerView.Adapter<AvatarsViewHolder> {
    private Context context;
    private AvatarsViewHolder.OnAvatarClickListener listener;

    public AvatarsAdapter(Context context, AvatarsViewHolder.OnAvatarClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public AvatarsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView avatarImageView = new ImageView(context);
        // The click handler reads getAdapterPosition when the click happens, so it reports the
        // current position and not the one from bind time; a null listener makes clicks do
        // nothing.
        AvatarsViewHolder avatarsViewHolder = new AvatarsViewHolder(avatarImageView) {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(getAdapterPosition());
                }
            }
        };
        return avatarsViewHolder;
    }

    @Override
    public void onBindViewHolder(AvatarsViewHolder holder, int position) {
        // Position 0 gives "avatar_01" and position 63 gives "avatar_64"; %02d pads numbers below
        // 10 with a leading zero.
        String avatarFileName = "avatar_" + String.format("%02d", position + 1);
        int pictureId = ResourceUtils.getImageIdByName(context, avatarFileName);
        // skipMemoryCache keeps these bitmaps out of Glide's memory cache, so scrolling back
        // decodes them again.
        Glide.with(context).load(pictureId).skipMemoryCache(true).into(holder.avatarImageView);
    }

    @Override
    public int getItemCount() {
        // Fixed count, so only the names avatar_01 to avatar_64 are ever requested.
        return 64;
    }
}
