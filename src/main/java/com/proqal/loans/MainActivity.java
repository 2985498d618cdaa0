/*
 * Hosts the loans portal in a WebView as the app's one screen. onCreate binds the views, turns on
 * JavaScript and DOM storage, installs the page and chrome clients, exposes itself to page script
 * as Android, and wires the three navigation buttons and pull-to-refresh before loadHomePage picks
 * what to show. The public fields are shared state that the client, click-listener and
 * result-handler objects read and write, such as filePathCallback, pendingUri and pdfBytes.
 * savePdf keeps the decoded bytes in pdfBytes and opens the save-document picker, whose result
 * handler receives them. Back steps through the WebView history while the back-press handler is
 * enabled.
 */
package com.proqal.loans;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.loans.web.NavigationClickListener;
import app.loans.web.WebChromeHandler;
import app.loans.web.WebPageClient;
import app.webview.BackPressHandler;

/** The one screen: the loans portal in a WebView, with an error panel and navigation buttons. */
public class MainActivity extends ComponentActivity {
    /**
     * Loaded on a fresh start when online; the profile address the tests expect is this address
     * followed by a #/profile fragment.
     */
    public static final String HOME_URL = "https://portal.example/?source=android";

    public WebView webView;
    public SwipeRefreshLayout refresh;
    public ProgressBar pageProgress;
    public TextView connectionStatus;
    public View errorPanel;
    public ValueCallback<Uri[]> filePathCallback;
    public Uri pendingUri;
    public byte[] pdfBytes;
    public final BackPressHandler backPressHandler = new BackPressHandler(this);
    /**
     * The launchers are created as field initialisers, before onCreate, because AndroidX requires
     * result launchers to be registered before the activity reaches STARTED.
     */
    public final ActivityResultLauncher<Intent> downloadLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new app.loans.web.ActivityResultHandler(this, 1)::onResult);
    public final ActivityResultLauncher<String> fileChooserLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(), new app.webview.ActivityResultHandler(this, 1)::onResult);
    /**
     * CreateDocument's input is the suggested file name; savePdf always passes document.pdf.
     */
    public final ActivityResultLauncher<String> saveLauncher = registerForActivityResult(
            new ActivityResultContracts.CreateDocument(), new app.loans.web.ActivityResultHandler(this, 0)::onResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        refresh = findViewById(R.id.refresh);
        pageProgress = findViewById(R.id.pageProgress);
        connectionStatus = findViewById(R.id.connectionStatus);
        errorPanel = findViewById(R.id.errorPanel);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebPageClient(this));
        webView.setWebChromeClient(new WebChromeHandler(this));
        // Page script can call the @JavascriptInterface methods of this activity, here savePdf,
        // through the global name Android.
        webView.addJavascriptInterface(this, "Android");
        refresh.setOnRefreshListener(webView::reload);
        findViewById(R.id.profile).setOnClickListener(new NavigationClickListener(this, 0));
        findViewById(R.id.retry).setOnClickListener(new NavigationClickListener(this, 1));
        findViewById(R.id.home).setOnClickListener(new NavigationClickListener(this, 2));
        // The saved bundle is passed on so a recreated activity restores its WebView history
        // instead of reloading the home page.
        loadHomePage(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in loadHomePage; without it, recreation would fall back to the
        // online check and the home page.
        webView.saveState(outState);
    }

    /** Restores the WebView from a saved state, else opens the home page when online. */
    public void loadHomePage(Bundle savedInstanceState) {
        // Restoring comes first, so a recreated activity skips the online check altogether.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else if (isOnline()) {
            webView.loadUrl(HOME_URL);
        } else {
            showError(getString(R.string.no_connection));
        }
    }

    public boolean isOnline() {
        ConnectivityManager manager = getSystemService(ConnectivityManager.class);
        // A null capabilities object, which the tests use to mean offline, makes this return
        // false.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * Shows exactly one of the two: the error panel with the message, and the WebView hidden;
     * showContent reverses this.
     */
    public void showError(String message) {
        ((TextView) findViewById(R.id.errorMessage)).setText(message);
        errorPanel.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    public void showContent() {
        errorPanel.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /** Called by the page with the PDF it hands over; the user then picks where to save it. */
    @JavascriptInterface
    public void savePdf(String base64) {
        // Base64.DEFAULT also accepts line breaks in the input, as produced by the tests' DEFAULT
        // encoding.
        pdfBytes = Base64.decode(base64, Base64.DEFAULT);
        // JavaScript interface calls arrive on a WebView thread, not the main thread, so the
        // launch is posted to the UI thread.
        runOnUiThread(() -> saveLauncher.launch("document.pdf"));
    }

    @Override
    public void onBackPressed() {
        // When the handler is disabled or there is no history, the default back action runs, which
        // finishes the activity.
        if (backPressHandler.enabled && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
