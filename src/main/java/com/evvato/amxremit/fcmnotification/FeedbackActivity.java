/*
 * Shows a feedback web page in a WebView. onCreate takes the target URL from an "url" extra or,
 * failing that, rebuilds it from the intent's data URI. It then loads the URL only when its scheme
 * and host match AppController.domainUrl. The inner client shows the progress bar while a page
 * loads and closes the screen with the exit animation once a finished page's URL contains
 * "#close".
 */
package com.evvato.amxremit.fcmnotification;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.evvato.amxremit.AppController;
import com.evvato.amxremit.AppNavigator;
import com.modernexchnage.omn.R;

import java.net.URL;

public class FeedbackActivity extends AppCompatActivity {
    private WebView webView = null;
    private ProgressBar progressBar = null;
    String url = null;

    @Override
    public void onBackPressed() {
        // Back closes the whole screen rather than stepping back through the WebView's history.
        finish();
        AppNavigator.NavigationHelper.applyExitAnimation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Extras are checked first; the data URI is only the fallback when no "url" extra is
        // present.
        Bundle bundle = getIntent() != null ? getIntent().getExtras() : null;
        try {
            if (bundle != null && bundle.getString("url") != null) {
                url = bundle.getString("url");
            } else {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    URL aURL = uri.getScheme() != null && uri.getHost() != null && uri.getPath() != null ? new URL(uri.getScheme(), uri.getHost(), uri.getPath()) : null;
                    url = aURL.toString();
                }
            }
        } catch (Exception e) {
            // Any failure while building the URL is only printed and leaves url null, so no page
            // is loaded below.
            e.printStackTrace();
        }
        webView = findViewById(R.id.webViewFeedback);
        progressBar = findViewById(R.id.progressDialogFeedback);
        if (webView != null) {
            webView.setWebViewClient(new FeedbackWebViewClient());
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Only pages of the app's own server are loaded
            Uri own = Uri.parse(AppController.domainUrl);
            // When url is null or its scheme or host differs from the app's domain, nothing is
            // loaded and the WebView stays blank.
            if (url != null && own.getScheme().equalsIgnoreCase(Uri.parse(url).getScheme())
                    && own.getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                webView.loadUrl(url);
            }
        }
    }

    private class FeedbackWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links followed inside the page load in this same WebView instead of opening another
            // app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // A page signals that it is done by going to a URL containing "#close", which ends the
            // activity just as the back button does.
            if (url.contains("#close")) {
                // call close
                finish();
                AppNavigator.NavigationHelper.applyExitAnimation(FeedbackActivity.this);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
