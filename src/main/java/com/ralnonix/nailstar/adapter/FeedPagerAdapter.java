/*
 * Pages through a map of feeds, with one PageFragment for each key in the LinkedHashMap's
 * insertion order. Each fragment gets its key and the whole map, and only the page at
 * startPosition is flagged. update swaps in a new map and calls notifyDataSetChanged, which makes
 * the pager call getItemPosition for each live fragment, and that pushes the new map into
 * fragments that implement UpdateableFragment.
 */
package com.ralnonix.nailstar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralnonix.nailstar.fragment.PageFragment;
import com.ralnonix.nailstar.listener.UpdateableFragment;
import com.ralnonix.nailstar.requests.beans.FeedItem;

import java.util.LinkedHashMap;
import java.util.List;

public class FeedPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "FeedPagerAdapter";
    private LinkedHashMap<String, List<FeedItem>> feedData;
    private int startPosition;

    public FeedPagerAdapter(FragmentManager fm, LinkedHashMap<String, List<FeedItem>> feedData, int startPosition) {
        super(fm);
        this.feedData = feedData;
        this.startPosition = startPosition;
    }

    @Override
    public Fragment getItem(int position) {
        // Walks the keys to find the key at this index: with keys A, B, C, position 1 gives B. The
        // walk is linear in the key count, and null is returned only when position is not below
        // size.
        int i = 0;
        for (String key: feedData.keySet()) {
            if (i == position) {
                PageFragment pageFragment = new PageFragment();
                // Only the fragment created at startPosition gets true; every other page gets
                // false.
                pageFragment.setArgFeedData(key, feedData, position == startPosition);
                return pageFragment;
            }
            i++;
        }
        return null;
    }

    public void update(LinkedHashMap<String, List<FeedItem>> newData) {
        feedData = newData;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // The fragment is updated in place, and the superclass returns POSITION_UNCHANGED, so the
        // pager keeps the existing fragments instead of recreating them. A change in the number of
        // keys still changes getCount.
        if (object instanceof UpdateableFragment) {
            ((UpdateableFragment) object).update(feedData);
        }
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        // One page per key.
        return feedData.size();
    }
}
