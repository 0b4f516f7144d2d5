package unnamed;

import android.view.View;

/** The menu a toolbox shows next to: the view of one of its items. */
public interface MenuApi {

    View findMenuItemView(int id);
}
