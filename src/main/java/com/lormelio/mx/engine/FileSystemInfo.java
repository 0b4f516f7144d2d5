package com.lormelio.mx.engine;

import android.content.Context;
import android.net.Uri;

import com.lormelio.mx.engine.remote.Account;

import java.util.HashMap;

/**
 * What the lists show of a file system: its name, root and account. Two infos with the same root
 * are equal. The id is given to a root the first time one is made, so ids follow the order in
 * which MxEngine adds its file systems.
 */
public class FileSystemInfo {

    private static final HashMap<String, Integer> ids = new HashMap<String, Integer>();

    public final Uri m_rootUri;
    private final int nameResId;
    private final Account account;
    private final int id;

    public FileSystemInfo(int nameResId, Uri root, Account account) {
        this.nameResId = nameResId;
        this.m_rootUri = root;
        this.account = account;
        synchronized (ids) {
            Integer known = ids.get(root.toString());
            if (known == null) {
                known = ids.size();
                ids.put(root.toString(), known);
            }
            this.id = known;
        }
    }

    public int getId() {
        return id;
    }

    /** An account's file system is named by its account. */
    public CharSequence getName(Context context) {
        return account != null ? account.getName() : context.getString(nameResId);
    }

    public boolean isRemoteFs() {
        return account != null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileSystemInfo && ((FileSystemInfo) o).m_rootUri.equals(m_rootUri);
    }

    @Override
    public int hashCode() {
        return m_rootUri.hashCode();
    }
}
