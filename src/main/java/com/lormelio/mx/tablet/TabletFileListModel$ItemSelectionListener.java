package com.lormelio.mx.tablet;

public interface TabletFileListModel$ItemSelectionListener {
    void onItemsSelectionChanged(TabletFileListModel model);
}
