/*
 * Holds back-press handling state: an enabled flag, a copy-on-write callback list, the owner with
 * its kind, a host URL and an error flag. The activity constructor starts enabled with kind 0, and
 * the fragment constructor starts disabled with kind 1. MainWebViewClient sets and clears isError
 * as pages load and fail.
 */
package app.webview;

import androidx.activity.v_2;
import androidx.fragment.app.F_2;

import com.proqal.loans.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BackPressHandler {
    public final CopyOnWriteArrayList callbacks;
    public boolean enabled;
    public v_2 callback;
    public Object owner;
    public int kind;
    public String hostUrl;
    public boolean isError;

    public BackPressHandler(boolean enabled) {
        this.enabled = enabled;
        this.callbacks = new CopyOnWriteArrayList();
    }

    public BackPressHandler(F_2 fragmentOwner) {
        this(false);
        this.kind = 1;
        this.owner = fragmentOwner;
    }

    public BackPressHandler(MainActivity mainActivity) {
        this(true);
        this.kind = 0;
        this.owner = mainActivity;
    }
}
