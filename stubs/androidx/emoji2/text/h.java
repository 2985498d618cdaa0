// Stand-in for EmojiCompat's metadata repository loader interface.
package androidx.emoji2.text;

public interface h {
    void o(j_2 callback);
}
