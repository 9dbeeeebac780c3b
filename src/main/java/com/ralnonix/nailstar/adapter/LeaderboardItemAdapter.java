/*
 * Shows one tab of a leaderboard as a RecyclerView list and lets a signed-in user toggle likes on
 * its rows. The constructor and update pick the tab's list out of a shared map from tab key to
 * feed items. Binding fills each row from that list and, when a matching nail is stored locally,
 * from its title image. A tap on the like icon sends a LikeTask asking for the opposite of the
 * item's current liked state. On success the returned count goes to the row, the item, the
 * database and every tab's copy of the same feed. startAnimation and cancelAnimation move visible
 * rows between a live nail layout and the static image, and they share the list of positions
 * touched.
 */
package com.ralnonix.nailstar.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.activities.JoinLoginActivity;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.dao.DatabaseHelper;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.requests.beans.ErrorResponse;
import com.ralnonix.nailstar.requests.beans.FeedItem;
import com.ralnonix.nailstar.requests.beans.Likes;
import com.ralnonix.nailstar.requests.tasks.LikeTask;
import com.ralnonix.nailstar.utils.PreferencesUtils;
import com.ralnonix.nailstar.utils.ResourceUtils;
import com.ralnonix.nailstar.utils.ViewUtils;
import com.ralnonix.nailstar.views.LeaderboardItemViewHolder;
import com.ralnonix.nailstar.views.LoadingDialog;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class LeaderboardItemAdapter extends RecyclerView.Adapter<LeaderboardItemViewHolder> {
    private static final String TAG = "LeaderboardItemAdapter";
    /**
     * The current tab's list, read straight out of feedData, so it is the same list object the map
     * holds and like changes written through updateLikesInAllLeaderboard reach it as well.
     */
    private List<FeedItem> feedList;
    private Fragment pageFragment;
    private LoadingDialog loadingDialog;
    /**
     * Maps each tab key to its feed items; update replaces it whole, and like results are copied
     * into every list in it.
     */
    private LinkedHashMap<String, List<FeedItem>> feedData;

    /**
     * tab should be a key of data, since getItemCount and binding read feedList directly.
     */
    public LeaderboardItemAdapter(Fragment fragment, String tab, LinkedHashMap<String, List<FeedItem>> data) {
        pageFragment = fragment;
        feedData = data;
        feedList = data.get(tab);
        // One dialog serves all rows: it is shown before each like request and dismissed in that
        // request's callback.
        loadingDialog = new LoadingDialog(fragment.getContext());
    }

    /**
     * No per-item diff is computed, so every row is rebound from the newly chosen tab list.
     */
    public void update(String tab, LinkedHashMap<String, List<FeedItem>> data){
        feedData = data;
        feedList = feedData.get(tab);
        notifyDataSetChanged();
    }

    @Override
    public LeaderboardItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder is an anonymous subclass whose onClick handles the like tap; likesNumber and
        // likeImage in the callbacks below are this holder's views.
        return new LeaderboardItemViewHolder(pageFragment.getContext(),
                LayoutInflater.from(pageFragment.getContext()).inflate(R.layout.leaderboard_item, null)) {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.like_image:
                        // The feed is looked up at click time through getAdapterPosition, so a
                        // reused holder acts on the row it currently shows; a row without a
                        // position, while the list changes, ignores the tap.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Held final so the request callback updates this same item when the
                        // response arrives.
                        final FeedItem feed = feedList.get(getAdapterPosition());
                        String token = PreferencesUtils.getAccessToken(pageFragment.getContext());
                        // No access token means the user is not signed in: a message is shown, the
                        // login screen opens, and no request is sent.
                        if(token == null){
                            Toast.makeText(pageFragment.getContext(), R.string.please_sign_in, Toast.LENGTH_LONG).show();
                            Intent gointent = new Intent(pageFragment.getContext(), JoinLoginActivity.class);
                            pageFragment.getContext().startActivity(gointent);
                            return;
                        }
                        loadingDialog.show();
                        // A liked item is unliked by passing "false" as the second argument, and
                        // an unliked one is liked with "true"; e.g. liked with 5 likes, a reply of
                        // likesCount 4 shows 4 with the like_off icon.
                        if(feed.isLiked()){
                            new LikeTask(){
                                @Override
                                protected void onPostExecute(String s){
                                    super.onPostExecute(s);
                                    // The reply counts as a success when its text contains
                                    // "likesCount" and is parsed as Likes; any other text is
                                    // parsed as an ErrorResponse whose message is shown.
                                    if(s.contains("likesCount")){
                                        Likes likes = new Gson().fromJson(s, Likes.class);
                                        likesNumber.setText(Integer.toString(likes.getLikesCount()));
                                        feed.setLikeCount(likes.getLikesCount());
                                        feed.setLiked(false);
                                        DatabaseHelper.getInstance(pageFragment.getContext()).updateFeedLikes(feed);
                                        likeImage.setImageResource(R.drawable.like_off);
                                        // Copies the new count and state into the matching item of
                                        // every tab, so other tabs show it the next time they
                                        // bind.
                                        updateLikesInAllLeaderboard(feed.getStorageId(), likes.getLikesCount(), false);
                                    }else{
                                        ErrorResponse error = new Gson().fromJson(s, ErrorResponse.class);
                                        Toast.makeText(pageFragment.getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    // Reached on both the success and the error path, so the
                                    // dialog closes after every reply.
                                    if(loadingDialog != null && loadingDialog.isShowing()){
                                        loadingDialog.dismiss();
                                    }
                                }
                            }.execute(feed.getStorageId(), "false", token);
                        }else{
                            // Same flow as the unlike branch, but it records liked as true and
                            // shows the like_on icon.
                            new LikeTask(){
                                @Override
                                protected void onPostExecute(String s){
                                    super.onPostExecute(s);
                                    if(s.contains("likesCount")){
                                        Likes likes = new Gson().fromJson(s, Likes.class);
                                        likesNumber.setText(Integer.toString(likes.getLikesCount()));
                                        feed.setLikeCount(likes.getLikesCount());
                                        feed.setLiked(true);
                                        DatabaseHelper.getInstance(pageFragment.getContext()).updateFeedLikes(feed);
                                        likeImage.setImageResource(R.drawable.like_on);
                                        updateLikesInAllLeaderboard(feed.getStorageId(), likes.getLikesCount(), true);
                                    }else{
                                        ErrorResponse error = new Gson().fromJson(s, ErrorResponse.class);
                                        Toast.makeText(pageFragment.getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    if(loadingDialog != null && loadingDialog.isShowing()){
                                        loadingDialog.dismiss();
                                    }
                                }
                            }.execute(feed.getStorageId(), "true", token);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onBindViewHolder(LeaderboardItemViewHolder holder, int position) {
        FeedItem feed = feedList.get(position);
        holder.likesNumber.setText(Integer.toString(feed.getLikeCount()));
        holder.nickName.setText(feed.getUploadedBy());
        // The ".json" suffix is dropped from the shown name, e.g. "pink.json" becomes "pink";
        // replace removes every occurrence, not only the end.
        holder.nailName.setText(feed.getName().replace(".json",""));
        // The avatar drawable is looked up by name, e.g. avatar id 3 gives "small_avatar_3".
        int resId = ResourceUtils.getImageIdByName(pageFragment.getContext(), "small_avatar_" + feed.getAvatarId());
        Glide.with(pageFragment).load(resId).skipMemoryCache(true).dontAnimate().into(holder.feedAvatar);
        holder.likeImage.setImageResource(feed.isLiked() ? R.drawable.like_on : R.drawable.like_off);
        // The title image comes only from a locally saved nail with the same storage id and a
        // stored image path.
        Nails localNail = DatabaseHelper.getInstance(pageFragment.getContext()).getNailsByStorageId(feed.getStorageId());
        if(localNail != null && localNail.getTitleImagePath() != null) {
            Bitmap titleBitmap = DatabaseHelper.loadBitmapFromFile(localNail.getTitleImagePath());
            // An image wider than TITLE_IMAGE_MAX_RESOLUTION is scaled to that size on both sides,
            // and the full-size bitmap is recycled once the copy exists.
            if (titleBitmap.getWidth() > Constants.TITLE_IMAGE_MAX_RESOLUTION) {
                Bitmap scaledImage = Bitmap.createScaledBitmap(titleBitmap, Constants.TITLE_IMAGE_MAX_RESOLUTION,
                        Constants.TITLE_IMAGE_MAX_RESOLUTION, false);
                titleBitmap.recycle();
                holder.nailImage.setImageBitmap(scaledImage);
            } else {
                holder.nailImage.setImageBitmap(titleBitmap);
            }
        } else {
            // Cleared so a reused holder does not keep the previous row's picture.
            holder.nailImage.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return feedList.size();
    }

    /**
     * In each tab's list, the first item with the given storage id gets the count and liked flag,
     * and break ends that list's search; tabs without the item are left unchanged.
     */
    private void updateLikesInAllLeaderboard(String feedStorageId, int likeCount, boolean liked){
        Iterator it = feedData.keySet().iterator();
        while(it.hasNext()){
            List<FeedItem> item = feedData.get(it.next());
            Iterator it2 = item.iterator();
            while(it2.hasNext()){
                FeedItem feed = (FeedItem)it2.next();
                if(feed.getStorageId().equals(feedStorageId)){
                    feed.setLikeCount(likeCount);
                    feed.setLiked(liked);
                    break;
                }
            }
        }
    }

    /**
     * Positions changed by startAnimation; cancelAnimation reads them and then empties the list.
     */
    private LinkedList<Integer> animatedPosition = new LinkedList<>();
    /**
     * Handles every position from from to to inclusive, e.g. 2 to 4 covers 2, 3 and 4, and a
     * negative from does nothing. Each view is found through the layout manager, so the range
     * should be on screen. Each position is recorded before its view work, so cancelAnimation also
     * revisits rows whose setup failed.
     */
    public synchronized void startAnimation(RecyclerView.LayoutManager lm, int from, int to){
        if(from >= 0){
            for(int i = from; i<=to; i++){
                animatedPosition.add(i);
                FeedItem feed = feedList.get(i);
                View itemview = lm.findViewByPosition(i);
                Nails localNail = DatabaseHelper.getInstance(pageFragment.getContext()).getNailsByStorageId(feed.getStorageId());
                RelativeLayout nailLayout = (RelativeLayout) itemview.findViewById(R.id.nail_layout);
                ImageView nailImage = (ImageView) itemview.findViewById(R.id.nail_image);
                TextView likesNumber = (TextView) itemview.findViewById(R.id.likes_number);
                ImageView likeImage = (ImageView) itemview.findViewById(R.id.like_image);
                // A failure while placing the nails or updating one row's views is printed and the
                // loop goes on to the next position.
                try {
                    ViewUtils.setNailsOnLayout(pageFragment.getContext(), localNail, nailLayout);
                    nailImage.setVisibility(View.GONE);
                    likesNumber.setText(Integer.toString(feed.getLikeCount()));
                    likeImage.setImageResource(feed.isLiked() ? R.drawable.like_on : R.drawable.like_off);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Undoes startAnimation for each recorded position: the static nail image is shown again and
     * the nails are removed from nail_layout. The list is then cleared, so the next animation
     * starts fresh.
     */
    public void cancelAnimation(RecyclerView.LayoutManager lm){
        if(animatedPosition.size() >= 0) {
            for (Integer i : animatedPosition) {
                View itemview = lm.findViewByPosition(i);
                RelativeLayout animatedLayout = (RelativeLayout) itemview.findViewById(R.id.nail_layout);
                ImageView nailImage = (ImageView)itemview.findViewById(R.id.nail_image);
                nailImage.setVisibility(View.VISIBLE);
                ViewUtils.removeNailsFromLayout(animatedLayout);
            }
            animatedPosition.clear();
        }
    }
}
