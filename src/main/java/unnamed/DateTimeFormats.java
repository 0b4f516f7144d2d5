package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The date and the time format codes the number format dialog offers, in its lists' order. */
public final class DateTimeFormats {

    public static final List DATE_FORMATS = Collections.unmodifiableList(Arrays.asList("m/d/yyyy", "d-mmm-yy", "d-mmm",
            "mmm-yy", "mm/dd/yy", "dddd, mmmm dd, yyyy", "mmmm d, yyyy", "yyyy-mm-dd", "d/m/yyyy", "m/d/yyyy h:mm"));

    public static final List TIME_FORMATS = Collections.unmodifiableList(Arrays.asList("h:mm", "h:mm:ss", "h:mm AM/PM",
            "h:mm:ss AM/PM", "mm:ss", "[h]:mm:ss"));

    private DateTimeFormats() {
    }
}
