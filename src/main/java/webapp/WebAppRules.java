package webapp;

import android.net.Uri;

import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.text.StringsKt;

/** Which URLs belong to the web app, and the file types its pages may ask for. */
public final class WebAppRules {
    private static final String HOST = "portal.example";

    private WebAppRules() {
    }

    /** https, in any case, on the web app's host. */
    public static boolean isInAppUrl(Uri uri) {
        return "https".equalsIgnoreCase(uri.getScheme()) && HOST.equalsIgnoreCase(uri.getHost());
    }

    /** The rule of isInAppUrl on a string; blank and unparsable strings are not the web app. */
    public static boolean hasValidWebAppUrl(String url) {
        if (StringsKt.isBlank(url)) {
            return false;
        }
        try {
            new URI(url);
        } catch (Exception e) {
            return false;
        }
        return isInAppUrl(Uri.parse(url));
    }

    /** Splits comma-separated entries, trims and lowercases them, drops blanks; any type when none is left. */
    public static String[] normalizeAcceptTypes(String[] acceptTypes) {
        ArrayList<String> types = new ArrayList<>();
        for (String entry : acceptTypes) {
            for (String type : entry.split(",")) {
                type = type.trim().toLowerCase(Locale.ROOT);
                if (!type.isEmpty()) {
                    types.add(type);
                }
            }
        }
        return types.isEmpty() ? new String[]{"*/*"} : types.toArray(new String[0]);
    }
}
