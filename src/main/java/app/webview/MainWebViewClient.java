/*
 * Controls navigation and load-state display for the activity's WebView. In-app URLs load inside
 * the view; any other URL opens in an external app only if its scheme is https, mailto or tel.
 * Page start and finish toggle the progress bar, refresh spinner, error panel and WebView.
 * Main-frame and SSL errors set backPressHandler.isError and show a message; the flag is cleared
 * again when the next page starts.
 */
package app.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import checks.Checks;

import collections.Capacities;

import com.proqal.loans.MainActivity;
import com.proqal.loans.R;

import outcome.Failure;
import outcome.Outcomes;
import outcome.Success;

import java.net.URI;
import java.util.LinkedHashSet;
import java.util.Locale;

import webapp.WebAppRules;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Checks.checkParameter(webView, "view");
        Checks.checkParameter(webResourceRequest, "request");
        Uri url = webResourceRequest.getUrl();
        Checks.checkNotNull(url);
        // Returning false lets the WebView load in-app URLs itself; every other path below returns
        // true, so the WebView never loads them.
        if (WebAppRules.isInAppUrl(url)) {
            return false;
        }
        String uri = url.toString();
        Checks.checkValue(uri, "toString(...)");
        boolean allowed = false;
        try {
            String[] schemes = {"https", "mailto", "tel"};
            LinkedHashSet allowedSchemes = new LinkedHashSet(Capacities.mapCapacity(schemes.length));
            int i = 0;
            while (i < schemes.length) {
                String allowedScheme = schemes[i];
                i++;
                allowedSchemes.add(allowedScheme);
            }
            String scheme = new URI(uri).getScheme();
            String lowerScheme;
            if (scheme != null) {
                lowerScheme = scheme.toLowerCase(Locale.ROOT);
                Checks.checkValue(lowerScheme, "toLowerCase(...)");
            } else {
                lowerScheme = null;
            }
            // A URL without a scheme gives null, which the set does not contain, so it is
            // rejected.
            allowed = allowedSchemes.contains(lowerScheme);
        } catch (Throwable error) {
            // a URL that cannot be parsed is treated as not allowed
        }
        if (!allowed) {
            // Rejected links show a message and stay blocked.
            Toast.makeText(this.activity, R.string.webaddress_invalid, Toast.LENGTH_LONG).show();
            return true;
        }
        Object launchResult;
        try {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
            launchResult = Success.VALUE;
        } catch (Throwable error) {
            launchResult = new Failure(error);
        }
        // A launch failure, for example when no app can handle the intent, is shown as a message
        // instead of being thrown.
        if (Outcomes.exceptionOrNull(launchResult) != null) {
            Toast.makeText(this.activity, R.string.no_pdf, Toast.LENGTH_LONG).show();
        }
        return true;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        Checks.checkParameter(webView, "view");
        Checks.checkParameter(url, "url");
        super.onPageStarted(webView, url, bitmap);
        MainActivity mainActivity = this.activity;
        // Each new load clears the error flag, so an error from an earlier page does not keep the
        // WebView hidden.
        mainActivity.backPressHandler.isError = false;
        ProgressBar progressBar = mainActivity.pageProgress;
        if (progressBar != null) {
            // The bar starts at 8 so it is not empty before the first progress report.
            progressBar.setProgress(8);
            View view = mainActivity.pageProgress;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                return;
            } else {
                Checks.throwUninitialized("pageProgress");
                throw null;
            }
        }
        Checks.throwUninitialized("pageProgress");
        throw null;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        Checks.checkParameter(webView, "view");
        Checks.checkParameter(url, "url");
        MainActivity mainActivity = this.activity;
        SwipeRefreshLayout swipeRefreshLayout = mainActivity.refresh;
        // The refresh layout is checked first, so a missing one throws before any view changes.
        if (swipeRefreshLayout == null) {
            Checks.throwUninitialized("refresh");
            throw null;
        }
        // The pull-to-refresh spinner and progress bar are hidden whatever the load's outcome; the
        // error panel is hidden and the page shown only when no error came since the page started.
        swipeRefreshLayout.setRefreshing(false);
        View view = mainActivity.pageProgress;
        if (view != null) {
            view.setVisibility(View.GONE);
            // After an error the error panel stays visible and the WebView is not shown again for
            // this load.
            if (mainActivity.backPressHandler.isError) {
                return;
            }
            View view2 = mainActivity.errorPanel;
            if (view2 != null) {
                view2.setVisibility(View.GONE);
                View view3 = mainActivity.webView;
                if (view3 != null) {
                    view3.setVisibility(View.VISIBLE);
                    return;
                } else {
                    Checks.throwUninitialized("webView");
                    throw null;
                }
            }
            Checks.throwUninitialized("errorPanel");
            throw null;
        }
        Checks.throwUninitialized("pageProgress");
        throw null;
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        Checks.checkParameter(webView, "view");
        Checks.checkParameter(webResourceRequest, "request");
        Checks.checkParameter(webResourceError, "error");
        // Errors from subresources or subframes are ignored; only a main-frame failure replaces
        // the page with the error panel.
        if (webResourceRequest.isForMainFrame()) {
            MainActivity mainActivity = this.activity;
            String message = mainActivity.getString(R.string.no_load);
            Checks.checkValue(message, "getString(...)");
            // Set before showError so that onPageFinished, which may run afterwards, keeps the
            // error panel up.
            mainActivity.backPressHandler.isError = true;
            mainActivity.showError(message);
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        Checks.checkParameter(webView, "view");
        Checks.checkParameter(sslErrorHandler, "handler");
        Checks.checkParameter(sslError, "error");
        // Cancelling aborts the load, so a page with a certificate error is never shown; the user
        // sees the SSL error message instead.
        sslErrorHandler.cancel();
        MainActivity mainActivity = this.activity;
        String message = mainActivity.getString(R.string.ssl_error);
        Checks.checkValue(message, "getString(...)");
        mainActivity.backPressHandler.isError = true;
        mainActivity.showError(message);
    }
}
