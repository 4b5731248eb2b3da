/*
 * Shows the fingerprint-login terms page. onCreate binds the layout to a
 * FingerprintConfirmationViewModel, shows a loading dialog and loads a fixed HTML page into the
 * binding's WebView. It also sets the toolbar title. The inner client keeps navigation inside the
 * WebView and hides the dialog when a page finishes, so each shown dialog is paired with a page
 * load.
 */
package com.evvato.amxremit.fingerprint.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.databinding.DataBindingUtil;

import com.evvato.amxremit.BaseActivity;
import com.evvato.amxremit.SessionManager;
import com.modernexchnage.omn.R;

import databinding.ActivityFingerprintConfirmationBinding;

import utils.LoadingDialog;

import viewmodel.FingerprintConfirmationViewModel;

public class FingerprintConfirmationActivity extends BaseActivity {

    private ActivityFingerprintConfirmationBinding binding;
    private SessionManager session;
    private FingerprintConfirmationViewModel viewModel;
    /**
     * Stays empty unless the session, its profile and the profile's tenant are all present.
     */
    private String tenant = "";
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_fingerprint_confirmation);
        viewModel = new FingerprintConfirmationViewModel(this);
        binding.setViewModel(viewModel);
        WebView webView = binding.webView;
        session = SessionManager.Companion.getInstance(this);
        if (session != null && session.getUserProfile() != null && session.getUserProfile().getTenant() != null) {
            tenant = session.getUserProfile().getTenant();
        }
        if (webView != null) {
            // The dialog is created in the same branch that installs the client, so onPageFinished
            // only runs when progressDialog exists.
            progressDialog = new LoadingDialog(this);
            progressDialog.showProgress(getString(R.string.label_loading));
            webView.setWebViewClient(new ConfirmationWebViewClient());
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.loadUrl("https://cdn.remitapp.example/static/owa-content/OMN/fingerprint_term_en.html");
        }
        showActionBar(binding.toolbarLayout.toolbar, getString(R.string.title_touch_id), false, false);

    }

    private class ConfirmationWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Followed links replace the current page in this WebView instead of opening another
            // app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page, including pages reached through links, not only the
            // first load.
            progressDialog.hideProgress();
        }
    }
}
