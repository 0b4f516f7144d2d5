package unnamed;

/** Told when the sheet changes, scrolls, zooms or is refreshed. */
public interface SheetChangeListener {

    void activeSheetChanged();

    void onSheetScrolled();

    void onSheetZoomed();

    void onSheetRefresh();
}
