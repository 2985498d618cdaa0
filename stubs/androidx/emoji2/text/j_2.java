// Stand-in for EmojiCompat's wrapper of a load callback: a failure goes to the callback and the
// loading executor is shut down.
package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

import loading.EmojiLoadCallback;

public class j_2 {
    public final EmojiLoadCallback callback;
    public final ThreadPoolExecutor executor;

    public j_2(EmojiLoadCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    public void onFailed(Throwable error) {
        try {
            callback.onFailed(error);
        } finally {
            executor.shutdown();
        }
    }
}
