package com.melleria.numr.scanreceipt;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the billing page in a WebView. The upgrade prompts start it (Calender, Gallery,
 * DashboardView, OffersActivity, ReceiptDetail, ReceiptDetailCrop, NewTrip, TrackMilage). The page
 * address comes in the "UpgradeURl" extra, from Global.getBillingUrl(25, plan) or, for the trial
 * offer, Global.getBillingUrlForTrail(64, plan). The trial offer also passes "isTrial" = "TRUE".
 *
 * The page takes the payment. This screen grants nothing and writes no plan. The plan in
 * "Settings" changes only when the server's next login answer carries it. Back steps back through
 * the page history and then closes the screen. The action bar's up arrow closes it at once.
 */
public class WebViewUpgrade extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;
    TextView errorText;
    String upgradeUrl = "";
    boolean isTrial = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_upgrade);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            upgradeUrl = extras.getString("UpgradeURl");
            // Only DashboardView's trial offer sends this, as the string "TRUE".
            isTrial = "TRUE".equalsIgnoreCase(extras.getString("isTrial"));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(isTrial ? R.string.webview_upgrade_title_trial : R.string.webview_upgrade_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        webView = findViewById(R.id.webview_upgrade);
        progressBar = findViewById(R.id.webview_upgrade_progress);
        errorText = findViewById(R.id.webview_upgrade_error);

        if (upgradeUrl == null || upgradeUrl.trim().equals("")) {
            Toast.makeText(this, getString(R.string.webview_upgrade_no_url), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        WebSettings webSettings = webView.getSettings();
        // Billing pages need scripts and their own storage. No Java object is exposed to the
        // page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new UpgradePageClient());
        webView.loadUrl(upgradeUrl.trim());
    }

    /**
     * Keeps http and https links inside this WebView and hands every other scheme (mailto:,
     * market:, tel:) to the app that handles it. SSL errors keep the WebView's default handling,
     * which cancels the load.
     */
    class UpgradePageClient extends WebViewClient {

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return false;
            }
            String lower = url.toLowerCase(java.util.Locale.US);
            if (lower.startsWith("http://") || lower.startsWith("https://")) {
                return false;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        /** This form of the callback is reported for the main page only, on every API level. */
        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressBar.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
