// Stand-in for the startup initializer's context holder that EmojiCompat loading is started from.
package startup;

import android.content.Context;

public class LoaderContext {
    public final Context context;

    public LoaderContext(Context context) {
        this.context = context;
    }
}
