package unnamed;

/** Told when a toolbar over the sheet is dismissed or its state must be refreshed. */
public interface ToolbarListener {

    void onDismiss();

    void onStateRefresh();
}
