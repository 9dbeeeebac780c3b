/*
 * Finds the views of one leaderboard row: avatar, nickname, nail name, nail image, like count and
 * like icon. It sizes the nail area as a square whose side is a fraction of
 * Constants.kDisplayWidth, with the fraction chosen for phone or tablet layout. It also sets the
 * font of the three text views and makes the holder the like icon's click listener.
 */
package com.ralnonix.nailstar.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.utils.TypeFaceUtils;

public class LeaderboardItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView feedAvatar;
    public TextView nickName;
    public TextView nailName;
    public ImageView nailImage;
    public TextView likesNumber;
    public ImageView likeImage;
    public RelativeLayout nailLayout;

    public LeaderboardItemViewHolder(Context context, View view) {
        super(view);

        feedAvatar = (ImageView) view.findViewById(R.id.feed_avatar);
        nickName = (TextView) view.findViewById(R.id.nickname);
        nailName = (TextView) view.findViewById(R.id.nail_name);
        nailImage = (ImageView) view.findViewById(R.id.nail_image);
        likesNumber = (TextView) view.findViewById(R.id.likes_number);
        likeImage = (ImageView) view.findViewById(R.id.like_image);
        nailLayout = (RelativeLayout) view.findViewById(R.id.nail_layout);

        // The product is truncated to an int. When kIsTabletLayout is set, the tablet width
        // replaces the phone width.
        int width = (int) (Constants.kDisplayWidth * Constants.LEADERBOARD_ITEM_WIDTH_FOR_PHONE);
        if (Constants.kIsTabletLayout) {
            width = (int) (Constants.kDisplayWidth * Constants.LEADERBOARD_ITEM_WIDTH_FOR_TABLET);
        }
        // The layout's existing params are changed and set back, so the new square size takes
        // effect at the next layout pass.
        ViewGroup.LayoutParams layoutParams = nailLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        nailLayout.setLayoutParams(layoutParams);

        // All three text views get their typeface from TypeFaceUtils using the same font path.
        nickName.setTypeface(TypeFaceUtils.getTypeFace(context, "fonts/CenturyGothic.ttf"));
        nailName.setTypeface(TypeFaceUtils.getTypeFace(context, "fonts/CenturyGothic.ttf"));
        likesNumber.setTypeface(TypeFaceUtils.getTypeFace(context, "fonts/CenturyGothic.ttf"));

        likeImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
    }
}
