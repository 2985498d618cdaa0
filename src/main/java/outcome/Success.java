package outcome;

/** The outcome of an action that completed. */
public final class Success {
    public static final Success VALUE = new Success();

    private Success() {
    }
}
