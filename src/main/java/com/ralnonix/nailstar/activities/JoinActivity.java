/*
 * Registers a new account from a nickname, email and password, then signs the user in with the
 * returned token. join checks the fields locally, runs RegisterTask and passes the raw response to
 * handleRegistrationResponse. That method either saves the token and nickname and fetches user
 * info, or maps the server errors onto the three error labels. The loading dialog stays up from
 * join until one of these paths ends, and a successful registration closes the screen only after
 * the user info request returns. A play link opens NailActivity instead.
 */
package com.ralnonix.nailstar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.requests.ServerSyncer;
import com.ralnonix.nailstar.requests.beans.Error;
import com.ralnonix.nailstar.requests.beans.ErrorResponse;
import com.ralnonix.nailstar.requests.beans.TokenInfoResponse;
import com.ralnonix.nailstar.requests.beans.UserInfo;
import com.ralnonix.nailstar.requests.tasks.GetUserInfoTask;
import com.ralnonix.nailstar.requests.tasks.RegisterTask;
import com.ralnonix.nailstar.utils.BitmapUtils;
import com.ralnonix.nailstar.utils.PreferencesUtils;
import com.ralnonix.nailstar.utils.StringUtils;
import com.ralnonix.nailstar.utils.TypeFaceUtils;
import com.ralnonix.nailstar.utils.ViewUtils;
import com.ralnonix.nailstar.views.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JoinActivity extends Activity implements TextView.OnEditorActionListener,
        View.OnClickListener {

    private EditText nickEditText;
    private EditText emailEditText;
    private EditText passEditText;
    private TextView nicknameError;
    private TextView emailError;
    private TextView passwordError;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        BitmapUtils.setActivityBackground(this);
        initViews();
        ViewUtils.setAgreementLinks(this);
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        nicknameError = (TextView) findViewById(R.id.nickname_error);
        emailError = (TextView) findViewById(R.id.email_error);
        passwordError = (TextView) findViewById(R.id.password_error);
        nickEditText = (EditText) findViewById(R.id.nickname);
        emailEditText = (EditText) findViewById(R.id.email);
        passEditText = (EditText) findViewById(R.id.password);
        TextView joinText = (TextView) findViewById(R.id.join_text);
        TextView back = (TextView) findViewById(R.id.tv_back);
        TextView play = (TextView) findViewById(R.id.tv_play);
        TextView agreement = (TextView) findViewById(R.id.agreement);
        Button join = (Button) findViewById(R.id.join);
        nicknameError.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        emailError.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        passwordError.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        nickEditText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        emailEditText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        passEditText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        joinText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        back.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        play.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        agreement.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        join.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        passEditText.setOnEditorActionListener(this);
        join.setOnClickListener(this);
        findViewById(R.id.back_view).setOnClickListener(this);
        findViewById(R.id.play_view).setOnClickListener(this);
    }

    /**
     * Checks all three fields without stopping at the first failure, so every bad field shows its
     * message at once; for example, a blank nickname and a malformed email are both marked. Only
     * the email's format is checked; the nickname and password are tested only for being blank
     * after trimming.
     */
    private boolean isDataValid(String nickname, String email, String pass) {
        boolean isValid = true;
        if (nickname.trim().isEmpty()) {
            nicknameError.setText(getString(R.string.invalid_nickname));
            nicknameError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (email.trim().isEmpty()) {
            emailError.setText(getString(R.string.empty_email));
            emailError.setVisibility(View.VISIBLE);
            isValid = false;
        } else if (!StringUtils.isValidEmail(email)) {
            emailError.setText(getString(R.string.invalid_email));
            emailError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (pass.trim().isEmpty()) {
            passwordError.setText(getString(R.string.invalid_password));
            passwordError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        return isValid;
    }

    /**
     * The response is parsed as a token first. No access token, or an empty body, means the same
     * body is read again as an error list.
     */
    private void handleRegistrationResponse(String s) {
        Gson gson = new Gson();
        TokenInfoResponse tokenInfoResponse = gson.fromJson(s, TokenInfoResponse.class);
        // A null parse result, as from an empty body, also leads to the error branch.
        final String accessToken = tokenInfoResponse != null ? tokenInfoResponse.getAccessToken() : null;
        if(accessToken != null) {
            // The token and nickname are saved before the user info request runs.
            PreferencesUtils.setAccessToken(JoinActivity.this, accessToken);
            PreferencesUtils.setNickname(JoinActivity.this, tokenInfoResponse.getUserName());
            Log.i("TokenInfoResponse", "Access token saved");
            // The avatar id is stored only when it is present and not empty. A malformed body is
            // printed and treated as missing, and the screen closes in every case.
            new GetUserInfoTask(){
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    Gson gson = new Gson();
                    UserInfo userInfo = null;
                    try {
                        userInfo = gson.fromJson(s, UserInfo.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if(userInfo != null && userInfo.getAvatarId() != null
                            && !userInfo.getAvatarId().isEmpty()){
                        PreferencesUtils.setAvatarId(getApplicationContext(), userInfo.getAvatarId());
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Closing the screen through onBackPressed ends a successful registration.
                    onBackPressed();
                }
            }.execute(accessToken);

            // The feed sync starts at once, without waiting for the user info request.
            ServerSyncer.syncAllFeed(this);
        }else{
            ErrorResponse errorResponse = gson.fromJson(s, ErrorResponse.class);
            if(errorResponse != null && errorResponse.containErrors()) {
                for (Error error : errorResponse.getErrors()) {
                    // Each known error key sends its message to the matching field label. An
                    // unknown key shows the response's general message as a toast, once for each
                    // such error.
                    if ("UserName".equals(error.getKey())) {
                        nicknameError.setText(error.getValue());
                        nicknameError.setVisibility(View.VISIBLE);
                    } else if ("Email".equals(error.getKey())) {
                        emailError.setText(error.getValue());
                        emailError.setVisibility(View.VISIBLE);
                    } else if ("Password".equals(error.getKey())) {
                        passwordError.setText(error.getValue());
                        passwordError.setVisibility(View.VISIBLE);
                    }else{
                        Toast.makeText(getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }else{
                // With no error list, the general message is shown as a toast, or the generic
                // error string if the body did not parse.
                Toast.makeText(getApplicationContext(), errorResponse != null ? errorResponse.getMessage() : getString(R.string.error), Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed here only on failure; on success the user info callback
            // dismisses it.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void join() {
        loadingDialog.show();
        // Clears the errors from the previous attempt before the fields are checked again.
        nicknameError.setVisibility(View.GONE);
        emailError.setVisibility(View.GONE);
        passwordError.setVisibility(View.GONE);
        final String nickname = nickEditText.getText().toString();
        final String email = emailEditText.getText().toString();
        final String password = passEditText.getText().toString();
        if (isDataValid(nickname, email, password)) {
            new RegisterTask() {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    handleRegistrationResponse(s);
                }
            }.execute(nickname, email, password);
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.trans_down_in, R.anim.trans_down_out);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Pressing Done in the password field submits just like the join button. Returning false
        // leaves the action unconsumed, so the default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            join();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.join:
                join();
                break;
            case R.id.play_view:
                // NailActivity is started from the base context with FLAG_ACTIVITY_NEW_TASK, and
                // then this screen closes.
                Intent intent = new Intent(getBaseContext(), NailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                onBackPressed();
                break;
        }
    }
}
