package com.qo.android.utils;

import java.io.Serializable;

/**
 * The key of an object in StorageHelper's store: key names the object, address is filled in by the
 * store (the stored size, or -1 when the store failed), object holds the value until it is stored.
 */
public class StoreKey {

    public int key;
    public long address;
    public Serializable object;

    public StoreKey(long address, int key) {
        this.address = address;
        this.key = key;
    }
}
