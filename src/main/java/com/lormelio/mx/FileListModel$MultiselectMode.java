package com.lormelio.mx;

/**
 * MULTISELECT_NONE: checking an item unchecks the others. MULTISELECT_ALL: any number of items
 * can be checked.
 */
public enum FileListModel$MultiselectMode {
    MULTISELECT_NONE,
    MULTISELECT_ALL
}
