// Stand-in for a back-press change callback of the activity library; nothing calls its members.
package androidx.activity;

public class v_2 {
}
