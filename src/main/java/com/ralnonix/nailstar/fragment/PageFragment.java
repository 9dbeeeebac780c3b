/*
 * Shows one leaderboard category as a vertical list of FeedItem rows backed by
 * LeaderboardItemAdapter. setArgFeedData must run before onViewCreated, because the adapter is
 * built there only when the category name and data are set, and update needs that adapter to
 * exist. Row animation starts when the page becomes visible, when scrolling comes to rest, and
 * after the activity is created if startAnimation was requested. It is cancelled when the page is
 * hidden or when the user starts dragging.
 */
package com.ralnonix.nailstar.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.adapter.LeaderboardItemAdapter;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.listener.UpdateableFragment;
import com.ralnonix.nailstar.requests.beans.FeedItem;
import com.ralnonix.nailstar.utils.DisplayUtils;
import com.ralnonix.nailstar.utils.TypeFaceUtils;

import java.util.LinkedHashMap;
import java.util.List;

public class PageFragment extends Fragment implements UpdateableFragment {
    public static final String TAG = "PageFragment";
    private RecyclerView nailsView;
    private String categoryName;
    private boolean startAnimation;
    private LinkedHashMap<String, List<FeedItem>> feedData;

    private LeaderboardItemAdapter adapter;

    /**
     * Mirrors the last setMenuVisibility call. The scroll listener acts only while this is true,
     * so hidden pages never restart their animation on scroll.
     */
    private boolean visible;

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        this.visible = visible;
        if (visible) {
            // adapter is only set after nailsView, so a non-null adapter means the list and its
            // layout manager exist. Either visible position can be RecyclerView.NO_POSITION when
            // no row is fully visible.
            if (adapter != null) {
                adapter.startAnimation(
                        nailsView.getLayoutManager(),
                        ((LinearLayoutManager) nailsView.getLayoutManager()).findFirstCompletelyVisibleItemPosition(),
                        ((LinearLayoutManager) nailsView.getLayoutManager()).findLastCompletelyVisibleItemPosition()
                );
            }
        } else {
            if (adapter != null) {
                adapter.cancelAnimation(
                        nailsView.getLayoutManager()
                        );
            }
        }
    }

    /**
     * The values live only in fields, not in the fragment's arguments Bundle, so an instance
     * created without this call keeps them null and builds no adapter.
     */
    public void setArgFeedData(String categoryName, LinkedHashMap<String, List<FeedItem>> feedData, boolean startAnimation) {
        this.categoryName = categoryName;
        this.feedData = feedData;
        this.startAnimation = startAnimation;
        if (startAnimation) {
            Log.e(TAG, categoryName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboard_page, container, false);
        LinearLayout pageLayout = (LinearLayout) view.findViewById(R.id.leaderboard_page);
        // Page width is a fraction of the display width plus a 6 dp margin. On a 1080 px wide
        // display, a phone page gets 756 px plus the margin and a tablet page gets 594 px plus the
        // margin.
        int width = (int) (Constants.kDisplayWidth * Constants.LEADERBOARD_ITEM_WIDTH_FOR_PHONE + DisplayUtils.dpToPx(view.getContext(), 6));
        if (Constants.kIsTabletLayout) {
            width = (int) (Constants.kDisplayWidth * Constants.LEADERBOARD_ITEM_WIDTH_FOR_TABLET + DisplayUtils.dpToPx(view.getContext(), 6));
        }
        pageLayout.getLayoutParams().width = width;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView pageName = (TextView) view.findViewById(R.id.page_name);
        Typeface typeface = TypeFaceUtils.getTypeFace(getContext(), "fonts/CenturyGothic.ttf");
        pageName.setTypeface(typeface);
        nailsView = (RecyclerView) view.findViewById(R.id.nails_recycler_view);
        // The casts to LinearLayoutManager elsewhere in this class depend on this layout manager.
        nailsView.setLayoutManager(new LinearLayoutManager(getContext()));
        nailsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This unbraced if guards the whole if/else that follows, so neither branch runs
                // while the page is hidden or has no adapter. The settling state is ignored.
                if (visible && adapter != null)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    adapter.cancelAnimation(recyclerView.getLayoutManager());
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.startAnimation(
                            recyclerView.getLayoutManager(),
                            ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition(),
                            ((LinearLayoutManager) nailsView.getLayoutManager()).findLastCompletelyVisibleItemPosition()
                    );
                }
            }
        });
        if (categoryName != null && feedData != null) {
            pageName.setText(categoryName);
            adapter = new LeaderboardItemAdapter(this, categoryName, feedData);
            nailsView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (startAnimation && adapter != null) {
            // Posted so that the list has been laid out first; before layout no row is visible,
            // and both positions would be NO_POSITION.
            nailsView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.startAnimation(nailsView.getLayoutManager(),
                            ((LinearLayoutManager) nailsView.getLayoutManager()).findFirstCompletelyVisibleItemPosition(),
                            ((LinearLayoutManager) nailsView.getLayoutManager()).findLastCompletelyVisibleItemPosition());
                }
            });
        }
    }

    @Override
    public void update(LinkedHashMap<String, List<FeedItem>> data) {
        // Throws NullPointerException when called before onViewCreated or when no adapter was
        // built. The list then scrolls back to the top to show the refreshed first row.
        adapter.update(this.categoryName, data);
        nailsView.smoothScrollToPosition(0);
        Log.i(TAG, categoryName + " updated");
    }
}
