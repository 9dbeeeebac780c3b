/*
 * Shows one fixed website in a WebView, chosen by the Webpage value passed in the Intent. Links
 * with an http or https scheme load inside the WebView, and any other scheme is handed to the
 * system with ACTION_VIEW. JavaScript is turned on before the first page loads, because
 * initWebView runs before loadWebPage.
 */
package com.ralnonix.nailstar.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.enums.Webpage;

public class WebActivity extends Activity {

    public static final String EXTRA_WEBPAGE = "webpage";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initWebView();
        // The caller must put a Webpage under EXTRA_WEBPAGE; with no extra the value is null, and
        // the switch in loadWebPage throws.
        Webpage webpage = (Webpage) getIntent().getSerializableExtra(EXTRA_WEBPAGE);
        loadWebPage(webpage);
    }

    private void loadWebPage(Webpage webpage) {
        // Only the three listed constants load a page; any other Webpage value leaves the WebView
        // empty.
        switch (webpage) {
            case SNAPCHAT:
                webView.loadUrl("https://www.snapchat.com/");
                break;
            case FACEBOOK:
                webView.loadUrl("https://www.facebook.com/");
                break;
            case GOOGLE:
                webView.loadUrl("https://www.google.com/");
                break;
        }
    }

    private void initWebView() {
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Makes the WebView visible when the first navigation happens.
                view.setVisibility(View.VISIBLE);

                // Returning false lets the WebView load the URL itself, and returning true marks
                // it as handled, for example when a mailto: link is passed to another app through
                // the Intent below.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // Otherwise allow the OS to handle it
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
    }

}
