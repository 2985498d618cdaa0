package collections;

public final class Capacities {
    private Capacities() {
    }

    /** The initial capacity of a hash set or map that holds n elements without resizing. */
    public static int mapCapacity(int n) {
        if (n < 3) {
            return n + 1;
        }
        return n < (1 << 30) ? (int) (n / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }
}
