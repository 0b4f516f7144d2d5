/*
 * Stand-in for a signed-in account of the remote file service and the store that keeps accounts.
 * There is no server here: an account is a name and a folder on this machine that stands for the
 * server's storage, kept in the "accounts" preferences (name -> folder path).
 */
package com.lormelio.mx.engine.remote;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class Account {

    private static final String PREFS = "accounts";

    private final String name;
    private final File storage;

    public Account(String name, File storage) {
        this.name = name;
        this.storage = storage;
    }

    public String getName() {
        return name;
    }

    public File getStorage() {
        return storage;
    }

    /** The stored accounts, in name order. */
    public static ArrayList<Account> getAccounts(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        ArrayList<Account> accounts = new ArrayList<Account>();
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(prefs.getAll()).entrySet()) {
            accounts.add(new Account(entry.getKey(), new File(String.valueOf(entry.getValue()))));
        }
        return accounts;
    }
}
