package unnamed;

/** Runs a menu item. */
public interface MenuActionHandler {

    void handleMenuItem(int id);
}
