/*
 * Shows one of two legal texts, the privacy policy or the terms and conditions, read from stored
 * preferences, and lets the user switch between them. onCreate picks the first text from an intent
 * extra. A link under the text switches to the other one and scrolls back to the top. The
 * privacyPolicyShown flag is the only state shared by the two show methods and the click listener,
 * so each show method must set it.
 */
package com.ralnonix.nailstar.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.utils.BitmapUtils;
import com.ralnonix.nailstar.utils.PreferencesUtils;
import com.ralnonix.nailstar.utils.TypeFaceUtils;

public class AgreementActivity extends Activity {

    /**
     * Intent extra key whose value chooses which text is shown first.
     */
    public static final String DOCUMENT_NAME = "documentName";
    public static final String PRIVACY_POLICY = "privacyPolicy";
    public static final String TERMS_AND_CONDITIONS = "termsAndConditions";

    private TextView title;
    private TextView document;
    private TextView link;
    private ScrollView scrollView;

    /**
     * True while the privacy policy is on screen; the link listener reads it to decide which text
     * to switch to.
     */
    private boolean privacyPolicyShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        BitmapUtils.setActivityBackground(this);
        initViews();
        String filename = getIntent().getStringExtra(DOCUMENT_NAME);
        // Any value other than PRIVACY_POLICY falls back to terms and conditions, including a
        // missing extra; equals is called on the constant, so a null extra is handled.
        if(PRIVACY_POLICY.equals(filename)){
            showPrivacyPolicy();
        }else{
            showTermsAndConditions();
        }
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.title);
        document = (TextView) findViewById(R.id.document);
        link = (TextView) findViewById(R.id.another_doc_link);
        scrollView = (ScrollView) findViewById(R.id.agreement_scroll_view);
        title.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        document.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));
        link.setTypeface(TypeFaceUtils.getTypeFace(this, "fonts/CenturyGothic.ttf"));

        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(privacyPolicyShown){
                    showTermsAndConditions();
                }else{
                    showPrivacyPolicy();
                }
                // Scrolls to the top so the new text starts at its beginning rather than at the
                // old scroll offset.
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    private void showPrivacyPolicy(){
        title.setText(getString(R.string.privacy_policy));
        document.setText(PreferencesUtils.getPrivacyPolicy(this));
        // The link is labelled with the other document's title, so it always names the text it
        // will open.
        link.setText(getString(R.string.terms_and_conditions));
        privacyPolicyShown = true;
    }

    private void showTermsAndConditions(){
        title.setText(getString(R.string.terms_and_conditions));
        document.setText(PreferencesUtils.getTermsAndConditions(this));
        link.setText(getString(R.string.privacy_policy));
        privacyPolicyShown = false;
    }

}
