package unnamed;

/** Told when the sheet's state, mode, tab, panel, style or layout changes. */
public interface StyleListener {

    void onStateChanged();

    void onModeChanged();

    void onTabChanged();

    void onPanelChanged();

    void onStyleChanged();

    void onLayoutChanged();
}
