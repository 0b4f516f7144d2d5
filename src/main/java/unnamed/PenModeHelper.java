package unnamed;

/** Whether a stylus draws on the sheet (then a long press opens no menu). No stylus mode is on here. */
public final class PenModeHelper {

    public static boolean penMode;

    private PenModeHelper() {
    }

    public static boolean isPenMode() {
        return penMode;
    }
}
