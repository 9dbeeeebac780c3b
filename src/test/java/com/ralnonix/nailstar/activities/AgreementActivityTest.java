/*
 * Checks the two legal screens under Robolectric. The first test follows the clickable spans in
 * the chooser's agreement text into AgreementActivity and switches between the two documents
 * there. The second opens WebActivity from an enum extra and checks which links its WebView client
 * keeps and which it hands to another app. setUp prepares the shared server before each test.
 */
package com.ralnonix.nailstar.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralnonix.nailstar.Host;
import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.enums.Webpage;
import com.ralnonix.nailstar.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    private static String text(AgreementActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void agreementLinksOpenEitherTextAndTheLinkSwapsThem() {
        JoinLoginActivity chooser = Robolectric.buildActivity(JoinLoginActivity.class).setup().get();
        TextView agreement = chooser.findViewById(R.id.agreement);
        Spanned spanned = (Spanned) agreement.getText();
        // The spans come in text order, and the first covers the privacy policy words, as the next
        // assert checks, so the second is taken to be the terms link.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(chooser.getString(R.string.privacy_policy),
                spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        // Each click is followed at once by taking the started intent off the queue, so terms and
        // privacy each hold the intent of their own link.
        links[1].onClick(agreement);
        Intent terms = shadowOf(chooser).getNextStartedActivity();
        links[0].onClick(agreement);
        Intent privacy = shadowOf(chooser).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), privacy.getComponent().getClassName());

        // Stored before either screen is built; only the terms are stored, so the privacy screen
        // shows the bundled default text.
        PreferencesUtils.setTermsAndConditions(chooser, "Stored terms");
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class, privacy).setup().get();
        assertEquals(chooser.getString(R.string.privacy_policy), text(activity, R.id.title));
        assertEquals(chooser.getString(R.string.privacy_policy_default_text), text(activity, R.id.document));
        // The link switches the screen to the other document and relabels itself with the document
        // just left.
        activity.findViewById(R.id.another_doc_link).performClick();
        assertEquals(chooser.getString(R.string.terms_and_conditions), text(activity, R.id.title));
        assertEquals("Stored terms", text(activity, R.id.document));
        assertEquals(chooser.getString(R.string.privacy_policy), text(activity, R.id.another_doc_link));
        activity.findViewById(R.id.another_doc_link).performClick();
        assertEquals(chooser.getString(R.string.privacy_policy), text(activity, R.id.title));

        // The terms intent opens straight on the stored terms, with no switch needed.
        activity = Robolectric.buildActivity(AgreementActivity.class, terms).setup().get();
        assertEquals("Stored terms", text(activity, R.id.document));
    }

    @Test
    public void webPageComesFromTheExtraAndOnlyWebLinksStayInside() {
        Intent intent = new Intent().putExtra(WebActivity.EXTRA_WEBPAGE, Webpage.FACEBOOK);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // The address loaded comes from the Webpage value put in the extra.
        assertEquals("https://www.facebook.com/", shadowOf(webView).getLastLoadedUrl());

        // Returning false keeps an http link inside the WebView; a mailto link returns true and
        // starts an ACTION_VIEW intent that carries the same URI.
        assertFalse(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.org/a"));
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:a@example.org"));
        Intent system = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals(Uri.parse("mailto:a@example.org"), system.getData());
    }
}
