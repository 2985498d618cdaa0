package app.loans.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResult;

import app.webview.BackgroundTask;

import collections.ByteArrays;

import com.proqal.loans.MainActivity;

import events.ValueListener;

import launch.LaunchCallback;

/** Activity-result callbacks of MainActivity: mode 0 receives the document the
  pending PDF is saved to, any other mode completes the web file chooser. */
public final class ActivityResultHandler implements LaunchCallback, ValueListener {
    public final int mode;
    public final MainActivity activity;

    public ActivityResultHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        switch (mode) {
            case 0:
                {
                    Uri chosen = (Uri) result;
                    byte[] bytes = activity.pdfBytes;
                    // The pending bytes are taken and cleared before either branch, so a later
                    // result cannot save the same PDF again.
                    activity.pdfBytes = null;
                    if (chosen != null && bytes != null) {
                        new Thread(new BackgroundTask(activity, bytes, chosen, 0), "loans-pdf-save").start();
                    } else if (bytes != null) {
                        // With no document chosen nothing is written, but the bytes still pass
                        // through ByteArrays.wipe, as they do after a save.
                        ByteArrays.wipe(bytes);
                    }
                    return;
                }
            default:
                {
                    ActivityResult activityResult = (ActivityResult) result;
                    Uri data;
                    // Any result other than RESULT_OK, including a cancelled picker, answers the
                    // page with null.
                    if (activityResult.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = activityResult.getData();
                        // The EXTRA_OUTPUT path delivers no data, so use the captured
                        // location when the result carries none.
                        if (intent != null) {
                            data = intent.getData();
                            if (data == null) {
                                data = activity.pendingUri;
                            }
                        } else {
                            data = activity.pendingUri;
                        }
                    } else {
                        data = null;
                    }
                    ValueCallback<Uri[]> callback = activity.filePathCallback;
                    if (callback != null) {
                        callback.onReceiveValue(data != null ? new Uri[]{data} : null);
                    }
                    // Both fields are cleared even when no callback was waiting, so the next
                    // chooser starts without an old capture location.
                    activity.filePathCallback = null;
                    activity.pendingUri = null;
                    return;
                }
        }
    }
}
