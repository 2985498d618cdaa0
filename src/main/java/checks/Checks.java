/*
 * Static guards that throw at once on a missing value: checkParameter, checkValue and checkNotNull
 * throw NullPointerException only when given null, each with a message naming what was missing,
 * while throwUninitialized throws IllegalStateException every time it is called.
 */
package checks;

/**
 * Null checks for parameters, expression values and view fields that must be set before use.
 */
public final class Checks {
    private Checks() {
    }

    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Has no return path whatever the name is; it throws even for a null name.
     */
    public static void throwUninitialized(String name) {
        throw new IllegalStateException("Property " + name + " has not been initialized");
    }
}
