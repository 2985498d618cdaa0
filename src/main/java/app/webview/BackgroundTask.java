/*
 * Runnable whose work is chosen by mode. Mode 0 writes PDF bytes to a picked document, always
 * wipes the bytes afterwards, and posts a Success or Failure to the UI thread through
 * UiResultTask. Any other mode builds the emoji font configuration, hands the given executor to
 * its metadata loader and starts loading. On failure it reports the error to the callback and
 * shuts that executor down.
 */
package app.webview;

import android.net.Uri;

import androidx.emoji2.text.j_2;
import androidx.emoji2.text.o_2;

import checks.Checks;

import collections.ByteArrays;

import com.proqal.loans.MainActivity;

import emoji.EmojiConfig;

import loading.EmojiLoadCallback;

import outcome.Failure;
import outcome.Success;

import platform.RuntimeVersion;

import reflection.SuppressedMethods;

import startup.LoaderContext;

import ui.UiResultTask;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

public final class BackgroundTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;
    public final Object extra;

    public BackgroundTask(Object target, Object payload, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.target;
                byte[] bytes = (byte[]) this.payload;
                Uri uri = (Uri) this.extra;
                Object result;
                try {
                    // Mode "w" opens the document for writing; a provider that returns null is
                    // turned into an exception so the catch below records it as a Failure.
                    OutputStream stream = mainActivity.getContentResolver().openOutputStream(uri, "w");
                    if (stream == null) {
                        throw new IllegalStateException("Unable to open document");
                    }
                    try {
                        stream.write(bytes);
                    } catch (Throwable writeError) {
                        try {
                            stream.close();
                        } catch (Throwable closeError) {
                            Checks.checkParameter(writeError, "<this>");
                            Checks.checkParameter(closeError, "exception");
                            if (writeError != closeError) {
                                Integer version = RuntimeVersion.value;
                                // When the recorded runtime version is below 19, addSuppressed is
                                // called through the looked-up reflective method and skipped if
                                // that lookup found nothing; otherwise it is called directly.
                                if (version != null && version.intValue() < 19) {
                                    Method addSuppressed = SuppressedMethods.addSuppressed;
                                    if (addSuppressed != null) {
                                        addSuppressed.invoke(writeError, closeError);
                                    }
                                } else {
                                    writeError.addSuppressed(closeError);
                                }
                            }
                        }
                        throw writeError;
                    }
                    // Closing on the success path can itself throw, which then becomes a Failure
                    // just like a write error.
                    stream.close();
                    result = Success.VALUE;
                } catch (Throwable error) {
                    result = new Failure(error);
                }
                // Runs after both success and failure, so the PDF bytes are wiped in every case.
                ByteArrays.wipe(bytes);
                // Result handling touches the UI, so it is posted to the activity's main thread
                // rather than run on this worker thread.
                mainActivity.runOnUiThread(new UiResultTask(mainActivity, result, 1));
                return;
            }
            default: {
                LoaderContext loaderContext = (LoaderContext) this.target;
                EmojiLoadCallback callback = (EmojiLoadCallback) this.payload;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.extra;
                try {
                    EmojiConfig config = EmojiLoadCallback.createConfig(loaderContext.context);
                    // A null config means no font provider, which is raised so the catch path
                    // reports it like any other failure.
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    o_2 loader = (o_2) config.metadataLoader;
                    // The executor is assigned while holding the loader's lock object, before
                    // loading is started with a callback wrapper that also holds the executor.
                    synchronized (loader.d) {
                        loader.f = threadPoolExecutor;
                    }
                    config.metadataLoader.o(new j_2(callback, threadPoolExecutor));
                } catch (Throwable error) {
                    // The pool is shut down here because no loading work will use it after a
                    // failure.
                    callback.onFailed(error);
                    threadPoolExecutor.shutdown();
                }
                return;
            }
        }
    }
}
