package unnamed;

/** A part of a sheet or layout view that the grid tells of its changes. */
public interface SheetGridListener {
}
