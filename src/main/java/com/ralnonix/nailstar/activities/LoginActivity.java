/*
 * Handles sign-in by nickname and password, plus navigation to joining, password recovery or
 * skipping. login sends the two fields through LoginTask, and handleLoginResponse parses the
 * reply. An invalid_grant error or a missing token shows an error dialog, while a token is stored
 * with the nickname before GetUserInfoTask fetches the avatar id and the activity closes. A feed
 * sync starts for every reply that is not invalid_grant, and the loading dialog shown by login is
 * dismissed on each path once the outcome is known.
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

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.requests.ServerSyncer;
import com.ralnonix.nailstar.requests.beans.LoginErrorResponse;
import com.ralnonix.nailstar.requests.beans.TokenInfoResponse;
import com.ralnonix.nailstar.requests.beans.UserInfo;
import com.ralnonix.nailstar.requests.tasks.GetUserInfoTask;
import com.ralnonix.nailstar.requests.tasks.LoginTask;
import com.ralnonix.nailstar.utils.BitmapUtils;
import com.ralnonix.nailstar.utils.PreferencesUtils;
import com.ralnonix.nailstar.utils.Sounds;
import com.ralnonix.nailstar.utils.TypeFaceUtils;
import com.ralnonix.nailstar.utils.ViewUtils;
import com.ralnonix.nailstar.views.AlertDialogBuilder;
import com.ralnonix.nailstar.views.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class LoginActivity extends Activity implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Request code passed when opening the password recovery screen for a result.
     */
    private final int requestCode = 1;
    /**
     * Created in initViews, so login must not run before onCreate has called it.
     */
    private LoadingDialog loadingDialog;
    private EditText nickEditText;
    private EditText passEditText;

    @Override
    protected void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        BitmapUtils.setActivityBackground(this);
        // Prepares sound effects before any click can play one, such as the join-later sound.
        Sounds.getInstance().initSounds();
        initViews();
        ViewUtils.setAgreementLinks(this);
    }
	

    private void initViews(){
        loadingDialog = new LoadingDialog(this);

        nickEditText = (EditText) findViewById(R.id.nickname);
        passEditText = (EditText) findViewById(R.id.password);
        TextView orText = (TextView) findViewById(R.id.or_text);
        TextView forgotPasswordText = (TextView) findViewById(R.id.forgot_password);
        TextView tvJoinLater = (TextView) findViewById(R.id.tv_join_later);
        TextView agreementTv = (TextView) findViewById(R.id.agreement);
        Button join = (Button) findViewById(R.id.join);
        Button login = (Button) findViewById(R.id.login);

        nickEditText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        passEditText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        orText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        forgotPasswordText.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        tvJoinLater.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        agreementTv.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        join.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        login.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        // Only the password field has an editor action listener, so the keyboard's done key logs
        // in from that field alone.
        passEditText.setOnEditorActionListener(this);

        join.setOnClickListener(this);
        login.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        findViewById(R.id.join_later_view).setOnClickListener(this);
    }

    private void handleLoginResponse(final String s){
        // The response is first read as an error. "invalid_grant" shows its description, and any
        // other body goes to the token path.
        LoginErrorResponse loginErrorResponse = new Gson().fromJson(s, LoginErrorResponse.class);
        if (loginErrorResponse != null && "invalid_grant".equals(loginErrorResponse.getError())) {
            AlertDialogBuilder.showDialog(this, getString(R.string.error), loginErrorResponse.getErrorDescription());
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } else {
            TokenInfoResponse infoResponse = new Gson().fromJson(s, TokenInfoResponse.class);
            String token = infoResponse != null ? infoResponse.getAccessToken() : null;
            // With a null or empty token, nothing is saved, no user info is requested, the dialog
            // closes and an error shows; the feed sync below still runs.
            if (token != null && !token.isEmpty()) {
                // Token and nickname are stored before the user info request starts, so they stay
                // in preferences even if that request fails.
                PreferencesUtils.setAccessToken(LoginActivity.this, token);
                PreferencesUtils.setNickname(LoginActivity.this, infoResponse.getUserName());
                Log.i("TokenInfoResponse", "Saved token");
                // The saved token is passed as the task's argument.
                new GetUserInfoTask() {
                    @Override
                    protected void onPostExecute(final String str) {
                        super.onPostExecute(str);
                        UserInfo userInfo = null;
                        try {
                            userInfo = new Gson().fromJson(str, UserInfo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // The avatar id is saved only when present and non-empty; a failed parse
                        // leaves userInfo null, which skips the save while the login still
                        // completes.
                        if (userInfo != null && userInfo.getAvatarId() != null && !userInfo.getAvatarId().isEmpty()) {
                            PreferencesUtils.setAvatarId(getApplicationContext(), userInfo.getAvatarId());
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // A successful login ends by closing this screen with the slide-down
                        // transition.
                        onBackPressed();
                    }
                }.execute(token);
            } else {
                // Shows the error response's description, which may be null when the body carried
                // no error fields.
                AlertDialogBuilder.showDialog(this, getString(R.string.error), loginErrorResponse != null ? loginErrorResponse.getErrorDescription() : null);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            // On success, this starts right after the user info request is sent, without waiting
            // for its reply.
            ServerSyncer.syncAllFeed(this);
        }
    }

    private void login(){
        // Shown before the request; the fields are sent exactly as typed, empty ones included,
        // name first and password second.
        loadingDialog.show();
        String name = nickEditText.getText().toString();
        String pass = passEditText.getText().toString();
        LoginTask loginTask = new LoginTask() {
            @Override
            protected void onPostExecute(final String s) {
                super.onPostExecute(s);
                handleLoginResponse(s);
            }
        };
        loginTask.execute(name, pass);
    }

    @Override
    public void onBackPressed() {
        // Used for back, after a successful login and for join later, so every exit slides down.
        finish();
        overridePendingTransition(R.anim.trans_down_in, R.anim.trans_down_out);
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        switch (actionId) {
            // Only the done action triggers login; returning false reports the action as
            // unconsumed, so default handling still runs.
            case EditorInfo.IME_ACTION_DONE:
                login();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.join:
                // Joining replaces this screen: it is finished after JoinActivity starts, so back
                // does not return here.
                startActivity(new Intent(this, JoinActivity.class));
                overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
                finish();
                break;
            case R.id.login:
                login();
                break;
            case R.id.forgot_password:
                // Recovery opens on top, leaving this screen in the back stack.
                startActivityForResult(new Intent(this, ForgotPasswordActivity.class), requestCode);
                overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
                break;
            case R.id.join_later_view:
                // Join later plays the transition sound and leaves without signing in.
                Sounds.getInstance().playSound(Sounds.SOUND_NEXT_SCREEN, this);
                onBackPressed();
                break;
        }
    }

}
