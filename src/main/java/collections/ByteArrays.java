package collections;

import java.util.Arrays;

public final class ByteArrays {
    private ByteArrays() {
    }

    /** Zeroes every byte, so the content does not stay in memory. */
    public static void wipe(byte[] bytes) {
        Arrays.fill(bytes, (byte) 0);
    }
}
