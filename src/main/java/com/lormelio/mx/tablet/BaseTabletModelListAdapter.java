package com.lormelio.mx.tablet;

/** Marks the adapters of the tablet file manager's list. */
public interface BaseTabletModelListAdapter {
}
