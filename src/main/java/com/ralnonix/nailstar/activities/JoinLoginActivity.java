/*
 * Entry screen that offers to join, sign in, or go on without an account. Sound effects are set up
 * in onCreate before any click can play one. Join and sign in each start their screen and close
 * this one with an upward transition, so going back from those screens does not return here. Join
 * later plays a sound and closes with the downward transition.
 */
package com.ralnonix.nailstar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.utils.BitmapUtils;
import com.ralnonix.nailstar.utils.Sounds;
import com.ralnonix.nailstar.utils.TypeFaceUtils;
import com.ralnonix.nailstar.utils.ViewUtils;

public class JoinLoginActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_or_signin);
        BitmapUtils.setActivityBackground(this);
        // Sounds are set up before the listeners are attached, because the join later click plays
        // one.
        Sounds.getInstance().initSounds();
        setClickListeners();
        ViewUtils.setAgreementLinks(this);
    }

    private void setClickListeners() {
        Button join = (Button) findViewById(R.id.join);
        Button signIn = (Button) findViewById(R.id.sign_in);
        TextView joinLater = (TextView)findViewById(R.id.tv_join_later);
        TextView agreement = (TextView) findViewById(R.id.agreement);
        join.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        signIn.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        joinLater.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        agreement.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        findViewById(R.id.join_later_view).setOnClickListener(this);
        join.setOnClickListener(this);
        signIn.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.trans_down_in, R.anim.trans_down_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_later_view:
                // The sound is started before the screen finishes.
                Sounds.getInstance().playSound(Sounds.SOUND_NEXT_SCREEN, this);
                onBackPressed();
                break;
            case R.id.join:
                startActivity(new Intent(this, JoinActivity.class));
                // Calling finish right after startActivity takes this screen off the back stack,
                // so back from the join screen skips it.
                finish();
                overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
                break;
            case R.id.sign_in:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
                break;
        }
    }

}
