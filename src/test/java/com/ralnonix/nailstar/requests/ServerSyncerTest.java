/*
 * Runs ServerSyncer and its tasks on AsyncTask's thread pool against the test server, then checks
 * what ends up in preferences and in the database. Sync state is static, so setUp waits for
 * leftover tasks and clears the feed-sync flag. waitFor runs the main looper so that results
 * posted there get delivered. The second half of each test swaps in a server from answer() that
 * gives malformed or empty replies, and checks that stored data stays.
 */
package com.ralnonix.nailstar.requests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnonix.nailstar.Host;
import com.ralnonix.nailstar.dao.DatabaseHelper;
import com.ralnonix.nailstar.requests.beans.Category;
import com.ralnonix.nailstar.requests.beans.FeedItem;
import com.ralnonix.nailstar.requests.tasks.GetFeedByCategoryTask;
import com.ralnonix.nailstar.requests.tasks.UpdateLegalInfoTask;
import com.ralnonix.nailstar.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import static com.ralnonix.nailstar.requests.ServerTestUtil.DESIGN;
import static com.ralnonix.nailstar.requests.ServerTestUtil.answer;
import static com.ralnonix.nailstar.requests.ServerTestUtil.noSyncRunning;
import static com.ralnonix.nailstar.requests.ServerTestUtil.signIn;
import static com.ralnonix.nailstar.requests.ServerTestUtil.unique;
import static com.ralnonix.nailstar.requests.ServerTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerSyncerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        context = RuntimeEnvironment.getApplication();
        noSyncRunning();
    }

    @Test
    public void userDataSyncAndLegalUpdateStoreWhatTheServerHolds() throws Exception {
        // Sets avatar id "12" on the server for a freshly signed-in user; signIn also stores that
        // user's token in preferences.
        RequestManager.updateUserInfo("12", signIn(context, unique("fay")));
        ServerSyncer.syncUserDataWithServer(context);
        new UpdateLegalInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
        // waitFor keeps running the main looper until both the avatar id and the legal text are
        // stored.
        waitFor(() -> "12".equals(PreferencesUtils.getAvatarId(context))
                && PreferencesUtils.getTermsAndConditions(context).startsWith("Terms and conditions of the local stand-in"));
        assertTrue(PreferencesUtils.getPrivacyPolicy(context).startsWith("Privacy policy of the local stand-in"));
        // Lets any feed sync that is still running finish before BASE_URL moves to another server.
        waitFor(() -> !GetFeedByCategoryTask.syncProcessing);

        // A malformed reply keeps what is stored.
        answer(uri -> "<html>");
        // get() blocks until the task ends and returns its result, here the raw body the server
        // sent.
        assertEquals("<html>", new UpdateLegalInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context).get());
        ServerSyncer.syncUserDataWithServer(context);
        waitFor(() -> !GetFeedByCategoryTask.syncProcessing);
        // Waits for every pool thread to go idle, then runs pending main-looper work. This way no
        // late callback can still change the values checked below.
        noSyncRunning();
        ShadowLooper.idleMainLooper();
        assertEquals("12", PreferencesUtils.getAvatarId(context));
        assertTrue(PreferencesUtils.getPrivacyPolicy(context).startsWith("Privacy policy of the local stand-in"));
    }

    @Test
    public void feedSyncStoresEachCategoryAndDropsWhatTheServerNoLongerHas() throws Exception {
        // The server holds one item in two categories. "gone" exists only in the local database,
        // with no categories, so the sync must remove it.
        String id = Host.server.addFeedItem(unique("gus"), "sunny", DESIGN, "Summer", "RedCarpet");
        FeedItem gone = new FeedItem();
        gone.setStorageId(unique("gone"));
        gone.setName("gone.json");
        gone.setUploadedOn("2020-01-01T00:00:00");
        gone.setCategories(new ArrayList<>());
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        db.addFeed(gone);
        // A one-element array is used because the receiver cannot assign to a local variable; it
        // counts UPDATE_LEADERBOARD broadcasts.
        int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("UPDATE_LEADERBOARD"));

        ServerSyncer.syncAllFeed(context);
        waitFor(() -> !GetFeedByCategoryTask.syncProcessing);
        // The full sync is expected to send exactly nine of them.
        assertEquals(9, broadcasts[0]);
        // The skin colour 3 comes from the design JSON stored with the item, read back by its
        // storage id.
        assertEquals(3, db.getNailsByStorageId(id).getSkinColor());
        FeedItem stored = db.getFeedByStorageId(id);
        assertEquals("sunny.json", stored.getName());
        List<String> categories = new ArrayList<>();
        for (Category category : stored.getCategories()) {
            categories.add(category.getLogicalName() + "/" + category.getName());
        }
        // Each category keeps both its logical name and its display name, such as RedCarpet and
        // Red Carpet, in the server's order.
        assertEquals("[Summer/Summer, RedCarpet/Red Carpet]", categories.toString());
        assertNull(db.getFeedByStorageId(gone.getStorageId()));

        // Summer fails first, the others then find nothing: a failed category deletes nothing.
        answer(uri -> {
            if (uri.contains("Summer")) return "<html>";
            // The half-second pause makes every other category answer only after Summer has
            // already failed.
            LockSupport.parkNanos(500_000_000L);
            return "[]";
        });
        ServerSyncer.syncAllFeed(context);
        waitFor(() -> !GetFeedByCategoryTask.syncProcessing);
        // After the empty category replies, the item is still stored with its name.
        assertEquals("sunny.json", db.getFeedByStorageId(id).getName());
    }
}
