/*
 * Drives the join flow: the chooser's three buttons, the join form's local checks, and a
 * registration against the server Host starts. A successful join stores the token, name and avatar
 * in preferences and starts a feed sync, whose result is looked up in the database. Joining again
 * with a taken name shows the server's message under the nickname field. fill and assertError are
 * shared by the form tests.
 */
package com.ralnonix.nailstar.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnonix.nailstar.Host;
import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.dao.DatabaseHelper;
import com.ralnonix.nailstar.requests.tasks.GetFeedByCategoryTask;
import com.ralnonix.nailstar.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.ralnonix.nailstar.requests.ServerTestUtil.DESIGN;
import static com.ralnonix.nailstar.requests.ServerTestUtil.answer;
import static com.ralnonix.nailstar.requests.ServerTestUtil.noSyncRunning;
import static com.ralnonix.nailstar.requests.ServerTestUtil.unique;
import static com.ralnonix.nailstar.requests.ServerTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JoinActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void chooserOpensJoinOrSignInOrCloses() {
        JoinLoginActivity chooser = Robolectric.buildActivity(JoinLoginActivity.class).setup().get();
        // Join starts JoinActivity and closes the chooser, sign in starts LoginActivity, and the
        // later link closes the chooser with nothing started.
        chooser.findViewById(R.id.join).performClick();
        assertEquals(JoinActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chooser.isFinishing());

        chooser = Robolectric.buildActivity(JoinLoginActivity.class).setup().get();
        chooser.findViewById(R.id.sign_in).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

        chooser = Robolectric.buildActivity(JoinLoginActivity.class).setup().get();
        chooser.findViewById(R.id.join_later_view).performClick();
        assertTrue(chooser.isFinishing());
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void emptyOrBadFieldsShowTheirErrorsAndSendNothing() throws Exception {
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        join.findViewById(R.id.join).performClick();
        // The latest dialog is not on screen, so no loading dialog stays up for a form that fails
        // its checks.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The pause and the looper run let whatever the click posted reach the main thread before
        // the error views are read.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertError(join, R.id.nickname_error, R.string.invalid_nickname);
        assertError(join, R.id.email_error, R.string.empty_email);
        assertError(join, R.id.password_error, R.string.invalid_password);

        // The address has no dot after the @ and so fails the email pattern, while the name and
        // password pass, which leaves the email error as the one shown.
        fill(join, "ann", "ann@mail", "secret1");
        join.findViewById(R.id.join).performClick();
        assertEquals(View.GONE, join.findViewById(R.id.nickname_error).getVisibility());
        assertError(join, R.id.email_error, R.string.invalid_email);
        assertEquals(View.GONE, join.findViewById(R.id.password_error).getVisibility());
    }

    @Test
    public void joinStoresTheAccountAndSyncsAndTheSameNameAgainShowsTheServerError() throws Exception {
        noSyncRunning();
        // Posted before joining, so the sync that follows the join has a design to store.
        String posted = Host.server.addFeedItem(unique("poster"), "joined", DESIGN, "Summer");
        String name = unique("ann");
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        // Set locally first; after the join the stored avatar is "01", so the join overwrites it.
        PreferencesUtils.setAvatarId(join, "09");
        fill(join, name, name + "@mail.test", "secret1");
        join.findViewById(R.id.join).performClick();
        waitFor(join::isFinishing);
        assertNotNull(PreferencesUtils.getAccessToken(join));
        assertEquals(name, PreferencesUtils.getNickname(join));
        assertEquals("01", PreferencesUtils.getAvatarId(join));
        // The join starts a feed sync, and once it ends the posted design is in the database as
        // joined.json.
        waitFor(() -> !GetFeedByCategoryTask.syncProcessing);
        assertEquals("joined.json", DatabaseHelper.getInstance(join).getFeedByStorageId(posted).getName());

        JoinActivity again = Robolectric.buildActivity(JoinActivity.class).setup().get();
        // Same name with a different address, so the name is the one clash with the first account.
        fill(again, name, "other" + name + "@mail.test", "secret1");
        again.findViewById(R.id.join).performClick();
        TextView error = again.findViewById(R.id.nickname_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The server's own text is shown as it is, under the field its error is keyed to.
        assertEquals("The user name " + name + " is already taken.", error.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(again.isFinishing());

        // With the handler answering an empty text, the join ends with the loading dialog hidden
        // and the general error toast, and the screen stays open.
        answer(uri -> "");
        again.findViewById(R.id.join).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(again.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    private static void fill(JoinActivity join, String nickname, String email, String password) {
        ((EditText) join.findViewById(R.id.nickname)).setText(nickname);
        ((EditText) join.findViewById(R.id.email)).setText(email);
        ((EditText) join.findViewById(R.id.password)).setText(password);
    }

    /**
     * Checks that the error view is visible and holds the text of the given string resource.
     */
    private static void assertError(JoinActivity join, int id, int text) {
        TextView error = join.findViewById(id);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(join.getString(text), error.getText().toString());
    }
}
