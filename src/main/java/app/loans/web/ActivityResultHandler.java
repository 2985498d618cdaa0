package app.loans.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import b.a_2;
import b.b_2;
import c0.j_2;

import com.proqal.loans.MainActivity;

/** Activity-result callbacks of MainActivity: mode 0 receives the document the
  pending PDF is saved to, any other mode completes the web file chooser. */
public final class ActivityResultHandler implements b_2, j_2 {
    public final int mode;
    public final MainActivity activity;

    public ActivityResultHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void a(Object result) {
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
                        // through L0.b_2.s0, as they do after a save.
                        L0.b_2.s0(bytes);
                    }
                    return;
                }
            default:
                {
                    a_2 activityResult = (a_2) result;
                    Uri data;
                    // Any result other than RESULT_OK, including a cancelled picker, answers the
                    // page with null.
                    if (activityResult.f == Activity.RESULT_OK) {
                        Intent intent = activityResult.g;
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
