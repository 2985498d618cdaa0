/*
 * Dispatches a click to one of three actions by mode. Profile and reload first check isOnline()
 * and show the no-connection error when offline. The home action calls loadHomePage(null) without
 * that check.
 */
package app.loans.web;

import android.net.Uri;
import android.view.View;

import com.proqal.loans.MainActivity;
import com.proqal.loans.R;

/** Click handlers of MainActivity's navigation and error views; [mode] selects
  profile (0), reload (1) or the home page (any other). */
public final class NavigationClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public NavigationClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                {
                    // Go to profile
                    if (activity.isOnline()) {
                        // buildUpon keeps the scheme, host and query and replaces only the
                        // fragment, so the loaded address is the base URL followed by #/profile.
                        activity.webView.loadUrl(Uri.parse("https://portal.example/?source=android").buildUpon()
                                .encodedFragment("/profile").build().toString());
                    } else {
                        activity.showError(activity.getString(R.string.no_connection));
                    }
                    return;
                }
            case 1:
                {
                    // Reload while online
                    if (activity.isOnline()) {
                        // The content view is shown before reload starts; if the page fails again,
                        // WebPageClient's error callbacks switch back to the error view.
                        activity.showContent();
                        activity.webView.reload();
                    } else {
                        activity.showError(activity.getString(R.string.no_connection));
                    }
                    return;
                }
            default:
                {
                    activity.loadHomePage(null);
                    return;
                }
        }
    }
}
