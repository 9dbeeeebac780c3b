/*
 * Runs a two-step password reset: the user asks for a code to be emailed, then enters that code to
 * open the reset screen. The send button checks the email locally, runs ForgotPasswordTask and, on
 * an empty response, stores the email in preferences. The enter button reads that stored email
 * back and sends it with the typed code to CheckResetPasswordCodeTask, so it depends on an earlier
 * successful send. When the reset screen returns RESULT_OK, this screen passes RESULT_OK to its
 * own caller and closes. Between onStart and onStop it also reports a view action to App Indexing.
 */
package com.ralnonix.nailstar.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.requests.beans.Error;
import com.ralnonix.nailstar.requests.beans.ErrorResponse;
import com.ralnonix.nailstar.requests.tasks.CheckResetPasswordCodeTask;
import com.ralnonix.nailstar.requests.tasks.ForgotPasswordTask;
import com.ralnonix.nailstar.utils.BitmapUtils;
import com.ralnonix.nailstar.utils.MailUtils;
import com.ralnonix.nailstar.utils.PreferencesUtils;
import com.ralnonix.nailstar.utils.StringUtils;
import com.ralnonix.nailstar.utils.TypeFaceUtils;
import com.ralnonix.nailstar.utils.ViewUtils;
import com.ralnonix.nailstar.views.LoadingDialog;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener {

    private EditText emailEditText;
    private EditText codeEditText;
    private TextView emailError;
    private TextView codeError;
    private LoadingDialog loadingDialog;
    /**
     * Request code for the reset screen; onActivityResult matches on it so that only that screen's
     * result can close this one.
     */
    private final int requestCode = 2;
    /**
     * App Indexing client, built in onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        BitmapUtils.setActivityBackground(this);
        initViews();
        ViewUtils.setAgreementLinks(this);
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        emailError = (TextView) findViewById(R.id.email_error);
        codeError = (TextView) findViewById(R.id.code_error);
        emailEditText = (EditText) findViewById(R.id.email);
        codeEditText = (EditText) findViewById(R.id.code);
        TextView forgotPasswordText = (TextView) findViewById(R.id.forgot_password_text);
        TextView infoText = (TextView) findViewById(R.id.info_text);
        TextView havingProblems = (TextView) findViewById(R.id.having_problems);
        TextView contactUs = (TextView) findViewById(R.id.contact_us);
        TextView tvBack = (TextView) findViewById(R.id.tv_back);
        TextView agreement = (TextView) findViewById(R.id.agreement);
        Button send = (Button) findViewById(R.id.send);
        Button enter = (Button) findViewById(R.id.enter);
        emailError.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        codeError.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        emailEditText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        codeEditText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        forgotPasswordText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        infoText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        havingProblems.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        contactUs.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        tvBack.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        agreement.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        send.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        enter.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        send.setOnClickListener(this);
        findViewById(R.id.back_view).setOnClickListener(this);
        enter.setOnClickListener(this);
        contactUs.setOnClickListener(this);
    }

    /**
     * Only the email is checked. A value that is blank after trimming gets the empty-email
     * message; anything else that fails StringUtils.isValidEmail gets the invalid-email message.
     * The caller hides the error view before each check.
     */
    private boolean isDataValid(String email) {
        boolean isValid = true;
        if (email.trim().isEmpty()) {
            emailError.setText(getString(R.string.empty_email));
            emailError.setVisibility(View.VISIBLE);
            isValid = false;
        } else if (!StringUtils.isValidEmail(email)) {
            emailError.setText(getString(R.string.invalid_email));
            emailError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        return isValid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as the user backing out of the reset screen, leaves this screen
        // open.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // Forwards success to whatever started this screen, then closes it.
            setResult(RESULT_OK, new Intent());
            finish();
            overridePendingTransition(R.anim.trans_down_in, R.anim.trans_down_out);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // connect is called before the check below, and indexing starts only if the client already
        // reports itself connected at that point.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "ForgotPassword Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.ralnonix.nailstar.activities/http/host/path")
        );
        if(client.isConnected()){
            try {
                // An IllegalArgumentException from the start call is printed and then ignored, so
                // the screen keeps running.
                AppIndex.AppIndexApi.start(client, viewAction);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "ForgotPassword Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.ralnonix.nailstar.activities/http/host/path")
        );
        // The end call and the disconnect both happen only while the client is connected.
        if(client.isConnected()){
            try {
                AppIndex.AppIndexApi.end(client, viewAction);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            client.disconnect();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes with the downward transition animation instead of the default one.
        finish();
        overridePendingTransition(R.anim.trans_down_in, R.anim.trans_down_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.send:
                // The dialog is shown before validation, so the invalid branch below has to
                // dismiss it again.
                loadingDialog.show();
                // Clears the previous error so only messages from this attempt remain visible.
                emailError.setVisibility(View.GONE);
                final String email = emailEditText.getText().toString();
                if (isDataValid(email)) {
                    new ForgotPasswordTask() {
                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            // The null and isShowing checks keep dismiss from running on a dialog
                            // that is already closed.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ErrorResponse errorResponse = new Gson().fromJson(s,
                                    ErrorResponse.class);
                            // Only an empty response counts as success; any other without errors
                            // is a failure.
                            if (errorResponse != null && errorResponse.containErrors()) {
                                // Only errors keyed "Email" are shown; errors under any other key
                                // are dropped without a message.
                                for (Error error : errorResponse.getErrors()) {
                                    if ("Email".equals(error.getKey())) {
                                        emailError.setText(error.getValue());
                                        emailError.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (s.isEmpty()) {
                                // Stored so the enter step, which reads the address back from
                                // preferences, can send it with the code.
                                PreferencesUtils.setEmailForPasswordReset(getApplicationContext(), email);
                                TextView infoText = (TextView) findViewById(R.id.info_text);
                                // The info text is replaced in place; no other screen opens after
                                // a successful send.
                                infoText.setText(getString(R.string.we_have_emailed_the_code));
                                infoText.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                ViewUtils.showAlert(ForgotPasswordActivity.this, getString(R.string.error), null);
                            }
                        }
                    }.execute(email);
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                break;
            case R.id.enter:
                // Unlike send, the code gets no local check; an empty code is sent to the server
                // as typed.
                loadingDialog.show();
                codeError.setVisibility(View.GONE);
                final String code = codeEditText.getText().toString();
                // The email comes from preferences, not from the email field, so it is the address
                // of the last successful send, whatever the field shows now.
                final String emailFromPreferences = PreferencesUtils.getEmailForPasswordReset(this);
                new CheckResetPasswordCodeTask() {
                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ErrorResponse errorResponse = new Gson().fromJson(s,
                                ErrorResponse.class);
                        if (errorResponse != null && errorResponse.containErrors()) {
                            for (Error error : errorResponse.getErrors()) {
                                if ("Code".equals(error.getKey())) {
                                    codeError.setText(error.getValue());
                                    codeError.setVisibility(View.VISIBLE);
                                }else if("Email".equals(error.getKey())){
                                    // An email error appears under the code field with the stored
                                    // address appended: the server message, then a space, then
                                    // that address.
                                    codeError.setText(error.getValue() + " " + emailFromPreferences);
                                    codeError.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (s.isEmpty()) {
                            Intent intent = new Intent(ForgotPasswordActivity.this, ResetPasswordActivity.class);
                            // The reset screen receives the code and email under the extra keys
                            // "code" and "email".
                            intent.putExtra("code", code);
                            intent.putExtra("email", emailFromPreferences);
                            // The result returns through onActivityResult, matched by requestCode.
                            startActivityForResult(intent, requestCode);
                            overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
                        } else {
                            // A failed check, such as no connection, opens no reset screen.
                            ViewUtils.showAlert(ForgotPasswordActivity.this, getString(R.string.error), null);
                        }
                    }
                }.execute(code, emailFromPreferences);
                break;
            case R.id.contact_us:
                MailUtils.sendMailToSupport(this);
                break;
        }
    }

}
