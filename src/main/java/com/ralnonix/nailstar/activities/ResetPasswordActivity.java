/*
 * Lets the user set a new password from a reset code and the email address passed in the launching
 * Intent. The email is shown in the nickname field, and the two password fields are checked on the
 * device first. On a reset click, ResetPasswordTask receives email, code, password and repeat, and
 * its string result drives the outcome: a JSON error body marks the fields or shows a dialog, and
 * an empty body means success. On success the activity returns RESULT_OK and closes with the
 * slide-down animation.
 */
package com.ralnonix.nailstar.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.requests.beans.ErrorResponse;
import com.ralnonix.nailstar.requests.tasks.ResetPasswordTask;
import com.ralnonix.nailstar.utils.BitmapUtils;
import com.ralnonix.nailstar.utils.MailUtils;
import com.ralnonix.nailstar.utils.TypeFaceUtils;
import com.ralnonix.nailstar.utils.ViewUtils;
import com.ralnonix.nailstar.views.AlertDialogBuilder;
import com.ralnonix.nailstar.views.LoadingDialog;
import com.google.gson.Gson;

public class ResetPasswordActivity extends Activity implements View.OnClickListener {

    /**
     * Keys for the Intent extras read in onCreate; if the caller leaves one out, getStringExtra
     * yields null, and that null is shown in the nickname field and sent to the task.
     */
    public static final String CODE = "code";
    public static final String EMAIL = "email";

    private EditText passwordEditText;
    private EditText repeatPasswordEditText;
    private TextView passwordError;
    private TextView repeatPasswordError;

    private EditText nicknameText;
    private String email;
    private String code;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        BitmapUtils.setActivityBackground(this);

        // Read before initViews, because initViews writes email into the nickname field.
        code = getIntent().getStringExtra(CODE);
        email = getIntent().getStringExtra(EMAIL);

        initViews();
        ViewUtils.setAgreementLinks(this);
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        passwordError = findViewById(R.id.password_error);
        repeatPasswordError = findViewById(R.id.repeat_your_password_error);
        nicknameText = findViewById(R.id.nickname);
        passwordEditText = findViewById(R.id.make_up_a_password);
        repeatPasswordEditText = findViewById(R.id.repeat_your_password);

        TextView resetPasswordText = findViewById(R.id.reset_password_text);
        TextView havingProblems = findViewById(R.id.having_problems);
        TextView contactUs = findViewById(R.id.contact_us);
        TextView backText = findViewById(R.id.tv_back);
        TextView agreementText = findViewById(R.id.agreement);
        Button resetButton = findViewById(R.id.reset);

        nicknameText.setText(email);

        passwordError.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        repeatPasswordError.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));

        nicknameText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        passwordEditText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        repeatPasswordEditText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));

        resetPasswordText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        havingProblems.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        contactUs.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        backText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));

        agreementText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        resetButton.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));

        // All three click targets share onClick, which picks the action by view id.
        resetButton.setOnClickListener(this);
        findViewById(R.id.back_view).setOnClickListener(this);
        contactUs.setOnClickListener(this);
    }

    /**
     * Runs every check without returning early, so each error that applies becomes visible at
     * once. The mismatch check comes last and overwrites the repeat field's text: with password
     * "abc" and repeat "", the repeat error first says invalid and then says the passwords do not
     * match. Input of only spaces fails the emptiness checks because of trim, but the equality
     * check compares the untrimmed strings.
     */
    private boolean isDataValid(String password, String repeatPassword) {
        boolean isValid = true;
        if (password.trim().isEmpty()) {
            passwordError.setText(getString(R.string.invalid_password));
            passwordError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (repeatPassword.trim().isEmpty()) {
            repeatPasswordError.setText(getString(R.string.invalid_password));
            repeatPasswordError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (!password.equals(repeatPassword)) {
            repeatPasswordError.setText(getString(R.string.password_does_not_match));
            repeatPasswordError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.trans_down_in, R.anim.trans_down_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.contact_us:
                MailUtils.sendMailToSupport(this);
                break;

            case R.id.back_view:
                onBackPressed();
                break;

            case R.id.reset:
                // The loading dialog is shown before validation, so both outcomes must dismiss it:
                // the invalid branch below, or onPostExecute after the task.
                loadingDialog.show();
                // Clears errors left from the previous attempt so that only this attempt's
                // messages show.
                passwordError.setVisibility(View.GONE);
                repeatPasswordError.setVisibility(View.GONE);

                String password = passwordEditText.getText().toString();
                String repeatPassword = repeatPasswordEditText.getText().toString();

                if (isDataValid(password, repeatPassword)) {
                    new ResetPasswordTask() {
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // The response is read as an ErrorResponse; Gson returns null for an
                            // empty string, so an empty success body skips this branch and reaches
                            // the isEmpty check.
                            ErrorResponse er = new Gson().fromJson(result, ErrorResponse.class);
                            if (er != null && er.containErrors()) {
                                // The top-level message is the default dialog text; a "Code" error
                                // replaces it, a "Password" error is shown under the password
                                // field, and any other key is ignored. The dialog appears even
                                // when the only error is the password one.
                                String mes = er.getMessage();
                                for (com.ralnonix.nailstar.requests.beans.Error error : er.getErrors()) {
                                    if ("Password".equals(error.getKey())) {
                                        passwordError.setText(error.getValue());
                                        passwordError.setVisibility(View.VISIBLE);
                                    } else if ("Code".equals(error.getKey())) {
                                        mes = error.getValue();
                                    }
                                }
                                AlertDialogBuilder.showDialog(ResetPasswordActivity.this, getString(R.string.error), mes);
                            } else if (result.isEmpty()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this);
                                builder.setTitle(getString(R.string.success))
                                        .setMessage(getString(R.string.reset_password_success))
                                        .setPositiveButton(R.string.btnMessageOK, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // setResult has to run before onBackPressed calls
                                                // finish, or the caller would not receive RESULT_OK.
                                                Intent result = new Intent();
                                                setResult(RESULT_OK, result);
                                                onBackPressed();
                                            }
                                        });
                                builder.create().show();
                            } else {
                                // A non-empty body that holds no errors gets a generic error
                                // dialog with no message.
                                AlertDialogBuilder.showDialog(ResetPasswordActivity.this, getString(R.string.error), null);
                            }
                        }
                    }.execute(email, code, password, repeatPassword);
                } else {
                    // Validation failed and no task was started, so the dialog opened above is
                    // closed here.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                break;
        }
    }
}
