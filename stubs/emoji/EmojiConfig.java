// Stand-in for EmojiCompat's font-request configuration: it holds the metadata loader.
package emoji;

import androidx.emoji2.text.h;

public class EmojiConfig {
    public final h metadataLoader;

    public EmojiConfig(h metadataLoader) {
        this.metadataLoader = metadataLoader;
    }
}
