/*
 * Receives the Uri picked in an activity-result launch and routes it by the mode given at
 * construction. Mode 0 finishes a pending PDF save; any other mode answers the web page's
 * file-chooser callback. Both paths read and then clear a field on MainActivity, so each pending
 * request is handled at most once.
 */
package app.webview;

import android.net.Uri;
import android.webkit.ValueCallback;

import collections.ByteArrays;

import com.proqal.loans.MainActivity;

import events.ValueListener;

import launch.LaunchCallback;

public final class ActivityResultHandler implements LaunchCallback, ValueListener {
    public final MainActivity activity;
    public final int mode;

    public ActivityResultHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // Mode 0 saves the pending PDF to the picked document; otherwise the picked file goes to the web page.
    @Override // launch.LaunchCallback, events.ValueListener
    public void onResult(Object result) {
        Uri uri = (Uri) result;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                // The bytes are taken and the field cleared before any check, so a later result
                // can never reuse them.
                byte[] bytes = mainActivity.pdfBytes;
                mainActivity.pdfBytes = null;
                if (uri == null || bytes == null) {
                    // A cancelled pick (null uri) still wipes the bytes so the PDF does not stay
                    // in memory.
                    if (bytes != null) {
                        ByteArrays.wipe(bytes);
                    }
                } else {
                    // The write runs on its own named thread; BackgroundTask mode 0 wipes the
                    // bytes afterwards and reports the result on the UI thread.
                    new Thread(new BackgroundTask(mainActivity, bytes, uri, 0), "loans-pdf-save").start();
                }
                return;
            default:
                ValueCallback valueCallback = mainActivity.filePathCallback;
                if (valueCallback != null) {
                    // A cancelled pick sends null rather than an empty array; a picked file is
                    // sent as a one-element array.
                    Uri[] uris = null;
                    if (uri != null) {
                        uris = new Uri[]{uri};
                    }
                    valueCallback.onReceiveValue(uris);
                }
                // Cleared even when no callback was waiting, so the next chooser request starts
                // with no pending callback.
                mainActivity.filePathCallback = null;
                return;
        }
    }
}
