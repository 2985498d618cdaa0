package events;

/** Receives a value when it becomes available. */
public interface ValueListener {
    void onResult(Object value);
}
