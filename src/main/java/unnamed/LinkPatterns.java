package unnamed;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The patterns of the text that becomes links: the platform's.
 */
public final class LinkPatterns {

    public static final Pattern WEB_URL = Patterns.WEB_URL;

    public static final Pattern EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;

    public static final Pattern PHONE_NUMBER = Patterns.PHONE;

    /**
     * The URL of a match is the matched text itself.
     */
    public static String transformUrl(Matcher match) {
        return match.group(0);
    }
}
