// Stand-in for EmojiCompat's font-provider metadata loader. There is no font service on this host,
// so loading tells the callback, on the loader's executor, that no font could be fetched.
package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

public class o_2 implements h {
    public final Object d = new Object();
    public ThreadPoolExecutor f;

    @Override
    public void o(j_2 callback) {
        ThreadPoolExecutor executor;
        synchronized (d) {
            executor = f;
        }
        executor.execute(() -> callback.onFailed(new RuntimeException("No emoji font could be fetched")));
    }
}
