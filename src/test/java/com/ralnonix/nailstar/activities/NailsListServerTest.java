/*
 * Drives NailsListActivity under Robolectric against the server that Host.prepare() sets up,
 * checking the avatar picker, the sign-in row and the public-feed switch on a saved design. Before
 * any activity is built, setUp calls Host.prepare(), fixes Constants.kDisplayWidth at 320 and
 * calls noSyncRunning(). Users sign in through ServerTestUtil.signIn, and its token is later used
 * to ask the server directly through RequestManager. Results that hang on a server reply are
 * checked with waitFor conditions rather than asserted at once. The helpers row and postId find a
 * design by its name, in the on-screen list and in the database.
 */
package com.ralnonix.nailstar.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnonix.nailstar.Host;
import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.dao.DatabaseHelper;
import com.ralnonix.nailstar.holder.NailsHolder;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.requests.RequestManager;
import com.ralnonix.nailstar.requests.ServerSyncer;
import com.ralnonix.nailstar.requests.tasks.GetFeedByCategoryTask;
import com.ralnonix.nailstar.utils.NailsUtil;
import com.ralnonix.nailstar.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static com.ralnonix.nailstar.requests.ServerTestUtil.answer;
import static com.ralnonix.nailstar.requests.ServerTestUtil.noSyncRunning;
import static com.ralnonix.nailstar.requests.ServerTestUtil.signIn;
import static com.ralnonix.nailstar.requests.ServerTestUtil.unique;
import static com.ralnonix.nailstar.requests.ServerTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server parts of the saved designs screen: avatar, sign in / out and the public feed switch.
 */
@RunWith(RobolectricTestRunner.class)
public class NailsListServerTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // The display width is set here, before any activity is built by the test below it.
        Constants.kDisplayWidth = 320;
        noSyncRunning();
    }

    @Test
    public void avatarAsksToSignInWithoutTokenAndShowsThePickTheServerTook() throws Exception {
        NailsListActivity list = Robolectric.buildActivity(NailsListActivity.class).setup().get();
        ImageView avatar = list.findViewById(R.id.avatar);
        // With no access token stored, tapping the avatar shows the please-sign-in toast and
        // starts JoinLoginActivity instead of opening the picker.
        avatar.performClick();
        assertEquals(list.getString(R.string.please_sign_in), ShadowToast.getTextOfLatestToast());
        assertEquals(JoinLoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // The same activity instance is reused after signIn, so the avatar click reads the token
        // stored at click time, not at creation.
        String token = signIn(list, unique("dot"));
        avatar.performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.fl_avatars).getVisibility());
        RecyclerView grid = list.findViewById(R.id.avatarsRecyclerView);
        // The picker lists 64 avatars, and adapter position 4 maps to id "05" and avatar_05, so
        // position i stands for id i + 1 written with two digits.
        assertEquals(64, grid.getAdapter().getItemCount());
        // Idling the looper lets the RecyclerView lay out, since findViewHolderForAdapterPosition
        // gives no holder for rows not yet laid out.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Picking an avatar hides the picker at once, while the stored id and the drawable only
        // change after the server accepts the pick, hence the waitFor.
        assertEquals(View.GONE, list.findViewById(R.id.fl_avatars).getVisibility());
        waitFor(() -> "05".equals(PreferencesUtils.getAvatarId(list)));
        assertEquals(R.drawable.avatar_05, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // The server's own user info for this token must now hold "05", which proves the pick was
        // sent and not only stored locally.
        assertTrue(RequestManager.getUserInfo(token).contains("\"05\""));

        // From here every request is answered with "<html>", so the pick at position 6 ("07") must
        // fail with the error toast and leave the stored id at "05".
        answer(uri -> "<html>");
        avatar.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        grid.findViewHolderForAdapterPosition(6).itemView.performClick();
        waitFor(() -> list.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("05", PreferencesUtils.getAvatarId(list));
    }

    @Test
    public void signInLabelFollowsTheStoredAccountAndSignOutClearsIt() {
        // The account is written to preferences before the activity is built, so the screen starts
        // in the signed-in state with label, nickname and avatar taken from them.
        PreferencesUtils.setAccessToken(RuntimeEnvironment.getApplication(), "token");
        PreferencesUtils.setNickname(RuntimeEnvironment.getApplication(), "zoe");
        PreferencesUtils.setAvatarId(RuntimeEnvironment.getApplication(), "03");
        NailsListActivity list = Robolectric.buildActivity(NailsListActivity.class).setup().get();
        TextView label = list.findViewById(R.id.sign_in_text);
        TextView nickname = list.findViewById(R.id.nickname);
        assertEquals(list.getString(R.string.sign_out_upper), label.getText().toString());
        assertEquals("zoe", nickname.getText().toString());

        // While a token is stored, tapping the row signs out: the token is cleared, the nickname
        // emptied and the avatar falls back to avatar_01.
        list.findViewById(R.id.sign_in_layout).performClick();
        assertEquals(list.getString(R.string.sign_in_upper), label.getText().toString());
        assertEquals("", nickname.getText().toString());
        assertNull(PreferencesUtils.getAccessToken(list));
        assertEquals(R.drawable.avatar_01, shadowOf(((ImageView) list.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());

        // Once signed out, the same row starts JoinLoginActivity instead.
        list.findViewById(R.id.sign_in_layout).performClick();
        assertEquals(JoinLoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchPostsTheDesignToTheFeedAndTakesItOff() throws Exception {
        // A unique name keeps this design apart from designs that other tests left in the same
        // database.
        String name = unique("design");
        Nails design = new Nails();
        design.setNailName(name);
        design.setDecorations(new ArrayList<>());
        design.setGlitters(new ArrayList<>());
        design.saveBitmapToFile(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Nails.NAIL_COLOR, false);
        Thread.sleep(2);
        design.saveBitmapToFile(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Nails.TITLE_IMAGE, false);
        // The design is saved to the database and the user signed in before the activity is built,
        // so the list shows the design with an active account.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).addNails(design);
        signIn(RuntimeEnvironment.getApplication(), unique("eve"));
        NailsListActivity list = Robolectric.buildActivity(NailsListActivity.class).setup().get();
        NailsHolder row = row(list, name);
        DatabaseHelper db = DatabaseHelper.getInstance(list);

        row.switchView.performClick();
        // An empty post id means the design is not public, so the upload is over once the stored
        // post id turns non-empty.
        waitFor(() -> !postId(db, name).isEmpty());
        String postId = postId(db, name);
        TextView uploaded = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(list.getString(R.string.uploaded), uploaded.getText().toString());
        // A full feed sync is run and waited out so the local feed table holds the new post, which
        // the server names after the design plus ".json".
        ServerSyncer.syncAllFeed(list);
        waitFor(() -> !GetFeedByCategoryTask.syncProcessing);
        assertEquals(name + ".json", db.getFeedByStorageId(postId).getName());

        // A second tap on a posted design asks for confirmation first, and nothing is removed
        // until the positive button is pressed.
        row.switchView.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.are_you_sure_remove_from_public), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> postId(db, name).isEmpty());
        assertEquals(list.getString(R.string.item_not_public), ShadowToast.getTextOfLatestToast());
        assertNull(db.getFeedByStorageId(postId));
        // After removal the post is gone from the local feed table and from the server's feed
        // listing too.
        assertFalse(RequestManager.getAllFeed(null).contains(postId));
        // Waiting for any feed sync to finish keeps it from running on into the next test.
        waitFor(() -> !GetFeedByCategoryTask.syncProcessing);

        // The fresh design that follows a posted current one (Next from Clean) is not posted.
        Nails.getInstance().setPostId(postId);
        // setDefaultModel(false) on the shared design clears the post id it carried, so the new
        // design does not count as posted.
        new NailsUtil(list, Nails.getInstance()).setDefaultModel(false);
        assertFalse(Nails.getInstance().isPosted());
    }

    /**
     * Returns the post id of the first locally saved design with this name, and fails the test if
     * no saved design has it.
     */
    private static String postId(DatabaseHelper db, String name) {
        for (Nails saved : db.getAllLocalNails()) {
            if (name.equals(saved.getNailName())) {
                return saved.getPostId();
            }
        }
        throw new AssertionError(name + " not saved");
    }

    /** The row that shows the design called name, scrolled into view. */
    private static NailsHolder row(NailsListActivity list, String name) {
        RecyclerView rows = list.findViewById(R.id.lvNails);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            // Each row is scrolled in and the looper idled so its holder is bound before its name
            // is read.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            NailsHolder row = (NailsHolder) rows.findViewHolderForAdapterPosition(i);
            if (name.equals(row.nailsName.getText().toString())) {
                return row;
            }
        }
        // Reaching the end of the adapter without a match fails the test.
        throw new AssertionError(name + " not listed");
    }
}
