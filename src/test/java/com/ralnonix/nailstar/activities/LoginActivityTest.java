/*
 * Signs in through LoginActivity against the server Host starts. One test registers a user, sets
 * an avatar on the server with the joining token, and checks that sign-in stores a new token, the
 * name and that avatar. The other checks the alerts for a wrong password and for a reply with no
 * description. signIn fills and submits the form and does not wait for the result.
 */
package com.ralnonix.nailstar.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.ralnonix.nailstar.Host;
import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.requests.RequestManager;
import com.ralnonix.nailstar.requests.tasks.GetFeedByCategoryTask;
import com.ralnonix.nailstar.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.ralnonix.nailstar.requests.ServerTestUtil.answer;
import static com.ralnonix.nailstar.requests.ServerTestUtil.noSyncRunning;
import static com.ralnonix.nailstar.requests.ServerTestUtil.register;
import static com.ralnonix.nailstar.requests.ServerTestUtil.unique;
import static com.ralnonix.nailstar.requests.ServerTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        noSyncRunning();
    }

    @Test
    public void goodCredentialsStoreTokenNicknameAndAvatarAndClose() throws Exception {
        String name = unique("bob");
        String joinToken = register(name, "secret1");
        // Set on the server, not in preferences, so finding "07" locally later shows that the
        // sign-in fetched it.
        RequestManager.updateUserInfo("07", joinToken);
        LoginActivity login = signIn(name, "secret1");
        waitFor(login::isFinishing);
        // Sign-in gets its own token rather than reusing the one from registration.
        assertNotEquals(joinToken, PreferencesUtils.getAccessToken(login));
        assertEquals(name, PreferencesUtils.getNickname(login));
        assertEquals("07", PreferencesUtils.getAvatarId(login));
        // Waits for the feed sync flag to clear before the test ends.
        waitFor(() -> !GetFeedByCategoryTask.syncProcessing);
    }

    @Test
    public void wrongPasswordShowsTheServerDescription() throws Exception {
        String name = unique("bob");
        register(name, "secret1");
        LoginActivity login = signIn(name, "wrong12");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.error), shadowOf(dialog).getTitle().toString());
        // The alert shows the server's error description as sent.
        assertEquals("The user name or password is incorrect.", shadowOf(dialog).getMessage().toString());
        assertFalse(login.isFinishing());
        assertNull(PreferencesUtils.getAccessToken(login));

        // A reply with an error but no description still ends in an error alert, a new one, once
        // the loading dialog has gone.
        answer(uri -> "{\"error\":\"unsupported_grant_type\"}");
        signIn(name, "secret1");
        // Read right after the click, so this is the loading dialog the sign-in showed.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(login.getString(R.string.error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private static LoginActivity signIn(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.nickname)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }
}
