// Stand-in for a fragment that may own a back-press handler; nothing calls its members.
package androidx.fragment.app;

public class F_2 {
}
