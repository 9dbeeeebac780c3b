/*
 * Tests LeaderboardActivity against the server Host starts: the top three users, a pager with Most
 * Popular, New and one page per category, drags that go round, the music toggle, row reuse and
 * likes. setUp posts a design in all seven categories and syncs, so every page has rows.
 * postFavourite adds a newest and most-liked design, sync stores the server's feed in the local
 * database, and stored, firstRow, text and likeImage read that database and the rows on screen.
 * Pages are found by their page_name text, not by index.
 */
package com.ralnonix.nailstar.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnonix.nailstar.Host;
import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.adapter.LeaderboardItemAdapter;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.dao.DatabaseHelper;
import com.ralnonix.nailstar.requests.RequestManager;
import com.ralnonix.nailstar.requests.ServerSyncer;
import com.ralnonix.nailstar.requests.beans.FeedItem;
import com.ralnonix.nailstar.requests.beans.TopUser;
import com.ralnonix.nailstar.requests.tasks.GetFeedByCategoryTask;
import com.ralnonix.nailstar.utils.Sounds;
import com.ralnonix.nailstar.views.LeaderboardItemViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.ralnonix.nailstar.requests.ServerTestUtil.DESIGN;
import static com.ralnonix.nailstar.requests.ServerTestUtil.noSyncRunning;
import static com.ralnonix.nailstar.requests.ServerTestUtil.register;
import static com.ralnonix.nailstar.requests.ServerTestUtil.signIn;
import static com.ralnonix.nailstar.requests.ServerTestUtil.unique;
import static com.ralnonix.nailstar.requests.ServerTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {

    /**
     * Indexed by place minus one: TopUser number 1 is read from top_user1_nickname.
     */
    private static final int[] TOP_NAMES = {R.id.top_user1_nickname, R.id.top_user2_nickname, R.id.top_user3_nickname};

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // A phone tall enough to show a whole row of a page.
        RuntimeEnvironment.setQualifiers("w320dp-h900dp");
        // Set to the same 320 as the width qualifier above.
        Constants.kDisplayWidth = 320;
        noSyncRunning();
        // Stored designs in every category: a page each besides Most Popular and New.
        Host.server.addFeedItem(unique("pat"), "every", DESIGN,
                "Summer", "MostCreative", "Trending", "WhatsHot", "MostOriginal", "Fashionista", "RedCarpet");
        // Waits for the sync to end, so each test starts with the posted design stored locally.
        sync();
    }

    @Test
    public void showsTopUsersAndAPagePerCategoryAndRefreshesAfterItsSync() throws Exception {
        String favourite = postFavourite();
        // Fetched straight from the server, so the test knows which names the board must show.
        TopUser[] top = new Gson().fromJson(RequestManager.getTopUsers(), TopUser[].class);
        // The extra asks the board to refresh, and the test waits below for the sync this starts.
        ActivityController<LeaderboardActivity> controller = Robolectric.buildActivity(LeaderboardActivity.class,
                new Intent().putExtra(LeaderboardActivity.UPDATE_LEADERBOARD, true)).setup();
        LeaderboardActivity board = controller.get();
        ViewPager pager = board.findViewById(R.id.pager);
        // Nine pages: Most Popular, New and the seven categories posted in setUp; the pager opens
        // on index 1.
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // A drag that ends on the page it began on stays there.
        pager.beginFakeDrag();
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        // The first place label reads "1" until the top users arrive, so the test waits for it to
        // change before comparing names.
        waitFor(() -> !"1".equals(((TextView) board.findViewById(R.id.top_user1_nickname)).getText().toString()));
        for (TopUser user : top) {
            // number runs 1 to 3, so number - 1 picks the matching label: place 2 is read from
            // top_user2_nickname.
            assertEquals(user.getUserName(), ((TextView) board.findViewById(TOP_NAMES[user.getNumber() - 1])).getText().toString());
        }

        // Lets the refresh start before waiting for the sync flag to clear; after that, Most
        // Popular's first row must be the favourite, which has the most likes.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        waitFor(() -> !GetFeedByCategoryTask.syncProcessing);
        waitFor(() -> favourite.equals(text(board, "Most Popular", R.id.nail_name)));

        // Dragging past either end goes round to the other.
        pager.setCurrentItem(0, false);
        // With nine pages, a drag at index 0 lands on 8, and one at 8 lands back on 0.
        pager.beginFakeDrag();
        pager.endFakeDrag();
        assertEquals(8, pager.getCurrentItem());
        pager.beginFakeDrag();
        pager.endFakeDrag();
        assertEquals(0, pager.getCurrentItem());

        ImageView music = board.findViewById(R.id.music);
        // The click flips the music; the icon turns purple when the music stops and green when it
        // starts.
        boolean playing = Sounds.getInstance().isMusicPlaying();
        music.performClick();
        assertEquals(!playing, Sounds.getInstance().isMusicPlaying());
        assertEquals(playing ? R.drawable.music_purple : R.drawable.music_green, shadowOf(music.getDrawable()).getCreatedFromResId());

        // A row reused for an item with no stored design shows no nail image.
        LinkedHashMap<String, List<FeedItem>> pages = new LinkedHashMap<>();
        // The first item is the stored favourite, so its row gets an image; the second names a
        // storageId the database does not hold.
        pages.put("x", Arrays.asList(stored(favourite), new Gson().fromJson("{\"storageId\":\"none\",\"name\":\"none.json\",\"avatarId\":\"01\"}", FeedItem.class)));
        LeaderboardItemAdapter adapter = new LeaderboardItemAdapter(board.getSupportFragmentManager().getFragments().get(0), "x", pages);
        // One holder is bound twice, row 0 then row 1, so the second bind must clear the image the
        // first one set.
        LeaderboardItemViewHolder row = adapter.onCreateViewHolder(null, 0);
        adapter.onBindViewHolder(row, 0);
        assertNotNull(row.nailImage.getDrawable());
        adapter.onBindViewHolder(row, 1);
        assertNull(row.nailImage.getDrawable());
        controller.pause().stop().destroy();
    }

    @Test
    public void likeAsksToSignInWithoutTokenAndShowsTheServerCountInEveryPage() throws Exception {
        String favourite = postFavourite();
        // Syncs again, so the database holds the favourite with the likes postFavourite gave it.
        sync();
        String storageId = stored(favourite).getStorageId();
        int likes = stored(favourite).getLikeCount();
        ActivityController<LeaderboardActivity> controller = Robolectric.buildActivity(LeaderboardActivity.class).setup();
        LeaderboardActivity board = controller.get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The favourite is the newest design, so New lists it first.
        assertEquals(favourite, text(board, "New", R.id.nail_name));

        // Without a token the like is refused with a toast, and the chooser is opened.
        firstRow(board, "New", R.id.like_image).performClick();
        assertEquals(board.getString(R.string.please_sign_in), ShadowToast.getTextOfLatestToast());
        assertEquals(JoinLoginActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());

        // After signIn the like goes through: the row shows the server's count, one more than
        // before, the like_on icon, and the database marks the design liked.
        signIn(board, unique("kim"));
        firstRow(board, "New", R.id.like_image).performClick();
        waitFor(() -> String.valueOf(likes + 1).equals(text(board, "New", R.id.likes_number)));
        assertEquals(R.drawable.like_on, likeImage(board, "New"));
        assertTrue(DatabaseHelper.getInstance(board).getFeedByStorageId(storageId).isLiked());

        ((ViewPager) board.findViewById(R.id.pager)).setCurrentItem(0);
        // Most Popular also lists the favourite first, so after a second of idling its row must
        // already show the new count and the like_on icon.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(String.valueOf(likes + 1), text(board, "Most Popular", R.id.likes_number));
        assertEquals(R.drawable.like_on, likeImage(board, "Most Popular"));

        // Unliking from this page takes the count back to where it began and switches the icon to
        // like_off.
        firstRow(board, "Most Popular", R.id.like_image).performClick();
        waitFor(() -> String.valueOf(likes).equals(text(board, "Most Popular", R.id.likes_number)));
        assertEquals(R.drawable.like_off, likeImage(board, "Most Popular"));
        controller.pause().stop().destroy();
    }

    /**
     * Starts a sync of the whole feed and waits until the shared syncProcessing flag clears.
     */
    private static void sync() throws InterruptedException {
        ServerSyncer.syncAllFeed(RuntimeEnvironment.getApplication());
        waitFor(() -> !GetFeedByCategoryTask.syncProcessing);
    }

    /**
     * Posts a design, newer than all others and liked more than any, and returns its name.
     */
    private static String postFavourite() throws InterruptedException {
        FeedItem[] mostLiked = new Gson().fromJson(RequestManager.getFeedByLikes(null), FeedItem[].class);
        // uploadedOn is kept to the second, so a one-second pause makes the new design strictly
        // newer than any design posted before it.
        Thread.sleep(1000);
        String name = unique("fav");
        String id = Host.server.addFeedItem(unique("fan"), name, DESIGN, "Summer");
        // Runs count + 1 times, with a newly registered user each time: if the top design has 4
        // likes, the favourite gets 5 and leads. setUp has posted a design, so the list has a
        // first entry.
        for (int i = 0; i <= mostLiked[0].getLikeCount(); i++) {
            RequestManager.like(id, "true", register(unique("liker"), "secret1"));
        }
        return name;
    }

    /**
     * Finds a design in the database by its posted name plus .json, and fails the test if no
     * design matches.
     */
    private static FeedItem stored(String name) {
        for (FeedItem item : DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getFeedOrderByDate()) {
            if (item.getName().equals(name + ".json")) {
                return item;
            }
        }
        throw new AssertionError(name + " not stored");
    }

    /**
     * The drawable resource that the first row's like icon was built from.
     */
    private static int likeImage(LeaderboardActivity board, String page) {
        return shadowOf(((ImageView) firstRow(board, page, R.id.like_image)).getDrawable()).getCreatedFromResId();
    }

    private static String text(LeaderboardActivity board, String page, int id) {
        return ((TextView) firstRow(board, page, id)).getText().toString();
    }

    /** A view of the first row of the page with this name. */
    private static View firstRow(LeaderboardActivity board, String page, int id) {
        // Fragments with no view are skipped; the page's first row must already be laid out, or
        // findViewHolderForAdapterPosition returns null.
        for (Fragment fragment : board.getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            if (view != null && page.equals(((TextView) view.findViewById(R.id.page_name)).getText().toString())) {
                RecyclerView rows = view.findViewById(R.id.nails_recycler_view);
                return rows.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
            }
        }
        throw new AssertionError(page + " not shown");
    }
}
