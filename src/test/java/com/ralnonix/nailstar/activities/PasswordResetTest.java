/*
 * Walks the password-reset path from LoginActivity through ForgotPasswordActivity to
 * ResetPasswordActivity, and checks the errors each screen shows. Accounts come from
 * ServerTestUtil.register under unique names, and the emailed code is read back from Host.server.
 * Each screen is built from the intent the previous one started, and results are fed back by hand
 * with receiveResult, so the tests fix the order in which screens open and close. Checks the
 * screens do on their own are asserted at once, while server answers are waited for.
 */
package com.ralnonix.nailstar.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnonix.nailstar.Host;
import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.requests.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.ralnonix.nailstar.requests.ServerTestUtil.register;
import static com.ralnonix.nailstar.requests.ServerTestUtil.unique;
import static com.ralnonix.nailstar.requests.ServerTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void mailedCodeOpensResetAndResetReturnsOkThroughForgotPassword() throws Exception {
        String name = unique("cat");
        String email = name + "@mail.test";
        register(name, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        // ForgotPasswordActivity is built from the intent LoginActivity started for a result, so
        // the extras it gets are the ones the login screen really sends.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();

        type(forgot, R.id.email, email);
        forgot.findViewById(R.id.send).performClick();
        TextView info = forgot.findViewById(R.id.info_text);
        waitFor(() -> forgot.getString(R.string.we_have_emailed_the_code).equals(info.getText().toString()));
        // The code the server mailed to this address is read back from Host.server and typed in,
        // just as a user would copy it from their mail.
        type(forgot, R.id.code, Host.server.getMailedCode(email));
        forgot.findViewById(R.id.enter).performClick();
        // Checking the code is a server call, so the test waits until the next screen has been
        // started for a result.
        waitFor(() -> shadowOf(forgot).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = shadowOf(forgot).getNextStartedActivityForResult();
        assertEquals(ResetPasswordActivity.class.getName(), opened.intent.getComponent().getClassName());

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, opened.intent).setup().get();
        // The reset screen shows the email from the intent, in its nickname field.
        assertEquals(email, ((EditText) reset.findViewById(R.id.nickname)).getText().toString());
        reset(reset, "newpass1", "newpass1");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reset.getString(R.string.reset_password_success), shadowOf(success).getMessage().toString());
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handler run before the finishing state is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(reset.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());

        // The reset screen's RESULT_OK is passed back to ForgotPasswordActivity by hand, which
        // then finishes with RESULT_OK too, so the chain unwinds to the login screen.
        shadowOf(forgot).receiveResult(opened.intent, Activity.RESULT_OK, new Intent());
        assertTrue(forgot.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
        // Logging in with the new password through RequestManager returns a token, which shows the
        // server kept the change.
        assertTrue(RequestManager.loginUser(name, "newpass1").contains("access_token"));
    }

    @Test
    public void forgotPasswordShowsErrorsUnderTheirFieldsAndContactUsMailsSupport() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        TextView emailError = forgot.findViewById(R.id.email_error);
        forgot.findViewById(R.id.send).performClick();
        // An empty email is caught on the screen itself, so the message is there at once, with no
        // waiting.
        assertEquals(forgot.getString(R.string.empty_email), emailError.getText().toString());

        type(forgot, R.id.email, unique("nobody") + "@mail.test");
        forgot.findViewById(R.id.send).performClick();
        // An unknown address goes to the server, and the server's own message is then shown under
        // the email field.
        waitFor(() -> emailError.getVisibility() == View.VISIBLE);
        assertEquals("No account has this email address.", emailError.getText().toString());

        String name = unique("cat");
        register(name, "secret1");
        type(forgot, R.id.email, name + "@mail.test");
        forgot.findViewById(R.id.send).performClick();
        TextView info = forgot.findViewById(R.id.info_text);
        waitFor(() -> forgot.getString(R.string.we_have_emailed_the_code).equals(info.getText().toString()));
        type(forgot, R.id.code, "wrong");
        // A wrong code is sent to the server as well, and its reply shows up under the code field,
        // apart from the email error.
        forgot.findViewById(R.id.enter).performClick();
        TextView codeError = forgot.findViewById(R.id.code_error);
        waitFor(() -> codeError.getVisibility() == View.VISIBLE);
        assertEquals("The code is not valid.", codeError.getText().toString());

        // Contact us starts an ACTION_SENDTO intent with a mailto address instead of sending
        // anything itself.
        forgot.findViewById(R.id.contact_us).performClick();
        Intent mail = shadowOf(forgot).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void resetChecksBothFieldsAndShowsTheServerErrors() throws Exception {
        String name = unique("cat");
        String email = name + "@mail.test";
        register(name, "secret1");
        // Asking the server for a reset first makes it hold a code for this email, so the reset
        // screen can be opened straight from an intent with the EMAIL and CODE extras.
        RequestManager.forgotPassword(email);
        Intent intent = new Intent().putExtra(ResetPasswordActivity.EMAIL, email)
                .putExtra(ResetPasswordActivity.CODE, Host.server.getMailedCode(email));
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        TextView passwordError = reset.findViewById(R.id.password_error);
        TextView repeatError = reset.findViewById(R.id.repeat_your_password_error);

        reset(reset, "", "");
        // Empty input is rejected locally, with invalid_password under both fields.
        assertEquals(reset.getString(R.string.invalid_password), passwordError.getText().toString());
        assertEquals(reset.getString(R.string.invalid_password), repeatError.getText().toString());

        reset(reset, "newpass1", "newpass2");
        assertEquals(View.GONE, passwordError.getVisibility());
        assertEquals(reset.getString(R.string.password_does_not_match), repeatError.getText().toString());
        // A mismatch is also caught locally, so only the repeat field shows an error and no dialog
        // appears, which shows no request was sent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // "abc" passes the local checks and reaches the server, which rejects it as too short. Its
        // message goes under the password field, an error dialog opens, and the activity stays
        // open.
        reset(reset, "abc", "abc");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The password must be at least 6 characters long.", passwordError.getText().toString());
        assertEquals(View.GONE, repeatError.getVisibility());
        assertEquals(reset.getString(R.string.error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(reset.isFinishing());
    }

    /**
     * Sets the text of the EditText with the given id.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills both password fields, then taps reset, so each call checks one pair of inputs.
     */
    private static void reset(ResetPasswordActivity reset, String password, String repeat) {
        type(reset, R.id.make_up_a_password, password);
        type(reset, R.id.repeat_your_password, repeat);
        reset.findViewById(R.id.reset).performClick();
    }
}
