/*
 * Drives MainActivity's loading views and error state from WebView navigation callbacks.
 * onPageStarted records the URL in backPressHandler.hostUrl and clears isError. Main-frame load
 * and HTTP errors, and every SSL error, set isError and show an error. onPageFinished shows the
 * content only when no error was flagged, the URL matches the tracked one, and it is a valid web
 * app URL. shouldOverrideUrlLoading keeps in-app URLs in the WebView and hands checked main-frame
 * links to other apps.
 */
package app.loans.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.proqal.loans.MainActivity;
import com.proqal.loans.R;

import kotlin.text.StringsKt;

import java.net.URI;
import java.util.Locale;

import webapp.WebAppRules;

/** MainActivity's WebView callbacks: page lifecycle, error routing and the
  handling of links that leave the web app. */
public final class WebPageClient extends WebViewClient {
    public final MainActivity activity;

    public WebPageClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // The refresh spinner and progress bar are hidden on every finish, including failed loads.
        activity.refresh.setRefreshing(false);
        activity.pageProgress.setVisibility(View.GONE);
        // Show the content once the tracked page finished without an error.
        if (!activity.backPressHandler.isError && url.equals(activity.backPressHandler.hostUrl)
                && WebAppRules.hasValidWebAppUrl(url)) {
            activity.showContent();
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.connectionStatus.setText(R.string.configuring_connection);
        activity.backPressHandler.hostUrl = url;
        activity.backPressHandler.isError = false;
        // A start value of 8 shows partial progress right away, until WebChromeHandler's
        // onProgressChanged overwrites it.
        activity.pageProgress.setProgress(8);
        activity.pageProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors from subresources are ignored; only the main frame switches to the error view.
        if (request.isForMainFrame()) {
            activity.backPressHandler.isError = true;
            activity.showError(activity.getString(R.string.no_load));
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        if (request.isForMainFrame()) {
            activity.backPressHandler.isError = true;
            activity.showError(activity.getString(R.string.no_load));
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // cancel() refuses the certificate for any SSL error, so the request does not proceed.
        handler.cancel();
        activity.backPressHandler.isError = true;
        activity.showError(activity.getString(R.string.ssl_error));
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        if (WebAppRules.isInAppUrl(url)) {
            // Returning false lets the WebView load in-app URLs itself.
            return false;
        }
        if (request.isForMainFrame()) {
            // Allowed external targets are https with a non-blank host and no user info, or mailto
            // and tel with a non-blank body. For example, an https URL with user info before the
            // host is rejected, while tel:123 passes.
            boolean ok = false;
            try {
                URI uri = new URI(url.toString());
                String scheme = uri.getScheme();
                // The scheme is lowercased with Locale.ROOT, so HTTPS or Tel match as well.
                String lowerScheme = scheme != null ? scheme.toLowerCase(Locale.ROOT) : null;
                if ("https".equals(lowerScheme)) {
                    String host = uri.getHost();
                    ok = host != null && !StringsKt.isBlank(host) && uri.getRawUserInfo() == null;
                } else if ("mailto".equals(lowerScheme) || "tel".equals(lowerScheme)) {
                    String part = uri.getRawSchemeSpecificPart();
                    ok = part != null && !StringsKt.isBlank(part);
                }
            } catch (Throwable e) {
                ok = false;
            }
            // Blocked targets get a visible message instead of a silent no-op;
            // a failing external launch is reported the same way.
            if (!ok) {
                Toast.makeText(activity, R.string.webaddress_invalid, Toast.LENGTH_LONG).show();
                return true;
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
            } catch (Throwable e) {
                Toast.makeText(activity, R.string.no_pdf, Toast.LENGTH_LONG).show();
            }
        }
        // Non-main-frame requests that leave the app are neither loaded nor opened externally,
        // because returning true cancels them.
        return true;
    }
}
