/*
 * Looks up Throwable.addSuppressed once at class load by reflection and caches it; any failure of
 * the lookup leaves the field null, so callers check it before use.
 */
package reflection;

import java.lang.reflect.Method;

public final class SuppressedMethods {
    /** Throwable.addSuppressed, or null where the runtime lacks it. */
    public static final Method addSuppressed = find();

    private SuppressedMethods() {
    }

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (Throwable error) {
            return null;
        }
    }
}
