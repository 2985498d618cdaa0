/*
 * Holds the back-press callback state for one host. Each constructor records the host, its kind
 * and whether it starts enabled, and every instance begins with an empty copy-on-write
 * registrations list.
 */
package app.loans.web;

import androidx.activity.v_2;
import androidx.fragment.app.F_2;

import com.proqal.loans.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/** Back-press callback state; [kind] tells whether it belongs to MainActivity (0)
  or to an F_2 owner (1). */
public final class BackCallbackRegistry {
    public v_2 changeCallback;
    public int kind;
    public Object host;
    public boolean enabled;
    public final CopyOnWriteArrayList registrations;

    /**
     * Both other constructors delegate here, so the registrations list exists before kind and host
     * are set.
     */
    public BackCallbackRegistry(boolean enabled) {
        this.enabled = enabled;
        registrations = new CopyOnWriteArrayList<>();
    }

    public BackCallbackRegistry(MainActivity activity) {
        this(true);
        kind = 0;
        host = activity;
    }

    public BackCallbackRegistry(F_2 owner) {
        this(false);
        kind = 1;
        host = owner;
    }
}
