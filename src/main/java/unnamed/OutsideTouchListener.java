package unnamed;

/** Told of a touch outside the function picker's window: whether it was on the editing area. */
public interface OutsideTouchListener {
    void onOutsideTouch(boolean inside);
}
