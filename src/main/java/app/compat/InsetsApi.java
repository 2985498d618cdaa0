/*
 * Forwards the three window-insets steps of a View (dispatch, apply and request) as static calls,
 * returning the framework's results unchanged.
 */
package app.compat;

import android.view.View;
import android.view.WindowInsets;

public abstract class InsetsApi {

    public static WindowInsets dispatchApplyInsets(View view, WindowInsets windowInsets) {
        return view.dispatchApplyWindowInsets(windowInsets);
    }

    public static WindowInsets onApplyInsets(View view, WindowInsets windowInsets) {
        return view.onApplyWindowInsets(windowInsets);
    }

    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
