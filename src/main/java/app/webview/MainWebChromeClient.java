/*
 * Connects the WebView's chrome events to MainActivity: file-chooser requests, load progress and
 * page titles. A file request replaces any pending callback in activity.filePathCallback and
 * starts the activity's file launcher; ActivityResultHandler later answers that callback. Progress
 * drives the pageProgress bar, and titles become the activity title.
 */
package app.webview;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import checks.Checks;

import com.proqal.loans.MainActivity;

public final class MainWebChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MainWebChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, FileChooserParams fileChooserParams) {
        Checks.checkParameter(webView, "webView");
        Checks.checkParameter(valueCallback, "filePathCallback");
        Checks.checkParameter(fileChooserParams, "fileChooserParams");
        MainActivity mainActivity = this.activity;
        // A chooser still waiting gets null first, so the page's earlier request ends as cancelled
        // before it is replaced.
        ValueCallback previousCallback = mainActivity.filePathCallback;
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        mainActivity.filePathCallback = valueCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        Checks.checkValue(acceptTypes, "getAcceptTypes(...)");
        String acceptType = acceptTypes.length == 0 ? null : acceptTypes[0];
        boolean hasText = false;
        if (acceptType != null) {
            int i = 0;
            while (true) {
                if (i < acceptType.length()) {
                    char charAt = acceptType.charAt(i);
                    if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                        hasText = true;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
            if (!hasText) {
                acceptType = null;
            }
        }
        String mimeType = acceptType == null ? "*/*" : acceptType;
        mainActivity.fileChooserLauncher.launch(mimeType);
        // Returning true tells the WebView that the chooser is handled and that filePathCallback
        // will be answered later.
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView webView, int newProgress) {
        Checks.checkParameter(webView, "view");
        MainActivity mainActivity = this.activity;
        ProgressBar progressBar = mainActivity.pageProgress;
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            View view = mainActivity.pageProgress;
            if (view != null) {
                // The bar shows only for 1 to 99: 0 and 100 hide it, while 42 shows it.
                view.setVisibility(newProgress >= 1 && newProgress < 100 ? View.VISIBLE : View.GONE);
                return;
            } else {
                // An unset pageProgress raises an uninitialized-property error rather than being
                // skipped.
                Checks.throwUninitialized("pageProgress");
                throw null;
            }
        }
        Checks.throwUninitialized("pageProgress");
        throw null;
    }

    @Override // android.webkit.WebChromeClient
    public final void onReceivedTitle(WebView webView, String title) {
        Checks.checkParameter(webView, "view");
        // A null title counts as blank, so the early return below is taken before startsWith is
        // ever reached with null.
        boolean isBlank = true;
        if (title != null) {
            int i = 0;
            while (i < title.length()) {
                char charAt = title.charAt(i);
                if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                    isBlank = false;
                    break;
                }
                i++;
            }
        }
        // Blank titles and titles starting with "http", such as a bare address shown while
        // loading, leave the current activity title unchanged.
        if (isBlank || title.startsWith("http")) {
            return;
        }
        this.activity.setTitle(title);
    }
}
