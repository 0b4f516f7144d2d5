package unnamed;

/** Told when the font tab's views were made again. */
public interface FormatListener {

    void onViewConfigChanged();
}
