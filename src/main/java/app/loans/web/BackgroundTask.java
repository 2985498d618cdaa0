package app.loans.web;

import Y.z_2;

import android.content.Context;
import android.net.Uri;

import androidx.emoji2.text.h;
import androidx.emoji2.text.j_2;
import androidx.emoji2.text.o_2;

import com.proqal.loans.MainActivity;

import i0.i_2;

import java.io.OutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import ui.UiTask;

/** Background jobs: mode 0 writes a PDF to a chosen document, any other mode
  loads the emoji font metadata on the given executor. */
public final class BackgroundTask implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object input;
    public final Object extra;

    public BackgroundTask(Object owner, Object input, Object extra, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.input = input;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    MainActivity activity = (MainActivity) owner;
                    byte[] pdf = (byte[]) input;
                    Uri uri = (Uri) extra;
                    Object writeResult;
                    // Mode "w" opens the document for writing; try-with-resources closes the
                    // stream even when write throws.
                    try (OutputStream stream = activity.getContentResolver().openOutputStream(uri, "w")) {
                        // A null stream becomes an exception, so it ends in the same failure
                        // result as a write error.
                        if (stream == null) {
                            throw new IllegalStateException("Unable to open document");
                        }
                        stream.write(pdf);
                        writeResult = K0.e_2.c;
                    } catch (Throwable e) {
                        writeResult = new K0.b_2(e);
                    }
                    // Runs after both success and failure, so every save passes its bytes to
                    // L0.b_2.s0 once.
                    L0.b_2.s0(pdf);
                    // Report the outcome on the UI thread
                    activity.runOnUiThread(new UiTask(activity, writeResult, 1));
                    return;
                }
            default:
                {
                    i_2 loader = (i_2) owner;
                    L0.d_2 callback = (L0.d_2) input;
                    ThreadPoolExecutor executor = (ThreadPoolExecutor) extra;
                    try {
                        z_2 config = L0.d_2.m((Context) loader.g);
                        if (config == null) {
                            throw new RuntimeException("EmojiCompat font provider not available on this device.");
                        }
                        o_2 repoLoader = (o_2) (h) config.b;
                        // The executor is stored while holding repoLoader.i and before loading
                        // starts through v.
                        synchronized (repoLoader.i) {
                            repoLoader.k = executor;
                        }
                        ((h) config.b).v(new j_2(callback, executor));
                    } catch (Throwable e) {
                        // Any failure, including a missing font provider, goes to the callback,
                        // and the executor is shut down so it takes no further tasks.
                        callback.E(e);
                        executor.shutdown();
                    }
                    return;
                }
        }
    }
}
