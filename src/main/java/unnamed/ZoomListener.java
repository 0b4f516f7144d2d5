package unnamed;

/** A marker for the grid that the picture cache renders for at the current zoom. */
public interface ZoomListener {
}
