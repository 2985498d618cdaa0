/*
 * Reads Build.VERSION.SDK_INT once, at class load, by reflection; if that throws, for example off
 * Android, value stays null.
 */
package platform;

public final class RuntimeVersion {
    /** Build.VERSION.SDK_INT, read by reflection; null off Android. */
    public static final Integer value = read();

    private RuntimeVersion() {
    }

    private static Integer read() {
        try {
            return Class.forName("android.os.Build$VERSION").getField("SDK_INT").getInt(null);
        } catch (Throwable error) {
            return null;
        }
    }
}
