/*
 * Runs one of two jobs, chosen by mode, casting owner, input and extra to the types that mode
 * needs. Mode 0 writes a PDF byte array to a content URI through the activity's content resolver,
 * wipes the bytes, and posts the outcome to the UI thread as a Success or a Failure. The other
 * mode builds an emoji configuration from the loader's context, gives the executor to the metadata
 * loader and starts loading. In that mode any error goes to the callback and the executor is shut
 * down.
 */
package app.loans.web;

import android.net.Uri;

import androidx.emoji2.text.j_2;
import androidx.emoji2.text.o_2;

import collections.ByteArrays;

import com.proqal.loans.MainActivity;

import emoji.EmojiConfig;

import java.io.OutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import loading.EmojiLoadCallback;

import outcome.Failure;
import outcome.Success;

import startup.LoaderContext;

import ui.UiResultTask;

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
                    // Mode "w" opens the document for writing, and try-with-resources closes the
                    // stream before the wipe and the UI post below, even when write throws.
                    try (OutputStream stream = activity.getContentResolver().openOutputStream(uri, "w")) {
                        if (stream == null) {
                            throw new IllegalStateException("Unable to open document");
                        }
                        stream.write(pdf);
                        writeResult = Success.VALUE;
                    } catch (Throwable e) {
                        writeResult = new Failure(e);
                    }
                    // Runs after both success and failure, so every save passes its bytes to
                    // ByteArrays.wipe once.
                    ByteArrays.wipe(pdf);
                    // Report the outcome on the UI thread
                    activity.runOnUiThread(new UiResultTask(activity, writeResult, 1));
                    return;
                }
            default:
                {
                    LoaderContext loader = (LoaderContext) owner;
                    EmojiLoadCallback callback = (EmojiLoadCallback) input;
                    ThreadPoolExecutor executor = (ThreadPoolExecutor) extra;
                    try {
                        EmojiConfig config = EmojiLoadCallback.createConfig(loader.context);
                        if (config == null) {
                            throw new RuntimeException("EmojiCompat font provider not available on this device.");
                        }
                        o_2 repoLoader = (o_2) config.metadataLoader;
                        // The executor is stored while holding repoLoader.d and before loading
                        // starts through o.
                        synchronized (repoLoader.d) {
                            repoLoader.f = executor;
                        }
                        config.metadataLoader.o(new j_2(callback, executor));
                    } catch (Throwable e) {
                        // An error from building the config, or from starting the load, reaches
                        // the callback, and the executor passed in is then shut down.
                        callback.onFailed(e);
                        executor.shutdown();
                    }
                    return;
                }
        }
    }
}
