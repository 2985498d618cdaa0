package outcome;

public final class Outcomes {
    private Outcomes() {
    }

    /** The error of a Failure; null for any other outcome. */
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Failure ? ((Failure) result).error : null;
    }
}
