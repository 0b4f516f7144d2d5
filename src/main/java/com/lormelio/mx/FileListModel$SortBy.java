package com.lormelio.mx;

/** NAME: a to z, folders first. */
public enum FileListModel$SortBy {
    NAME
}
