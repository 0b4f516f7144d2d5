package com.lormelio.mx.tablet;

import android.net.Uri;

/** What the tablet lists show: the files under one root. */
public interface BaseTabletFileListModel {
    Uri getRootUri();

    String getRootName();
}
