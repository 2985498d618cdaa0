package launch;

/** Receives the result of a launched activity. */
public interface LaunchCallback {
    void onResult(Object result);
}
