// Stand-in for EmojiCompat's metadata load callback and its default configuration lookup.
package loading;

import android.content.Context;
import android.content.Intent;

import androidx.emoji2.text.o_2;

import emoji.EmojiConfig;

public abstract class EmojiLoadCallback {
    public abstract void onFailed(Throwable error);

    /** A configuration when a content provider serves emoji fonts, else null. */
    public static EmojiConfig createConfig(Context context) {
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        if (context.getPackageManager().queryIntentContentProviders(intent, 0).isEmpty()) {
            return null;
        }
        return new EmojiConfig(new o_2());
    }
}
