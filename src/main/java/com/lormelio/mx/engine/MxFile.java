package com.lormelio.mx.engine;

import android.content.res.Resources;
import android.net.Uri;

import com.qo.android.am3.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * A file as the engine's file systems list it. It is kept in the recent files list, so the uri is
 * held as a string: android.net.Uri is not Serializable.
 */
public class MxFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String uri;
    private final String name;
    private final long modified;
    private final long size;
    private final boolean folder;

    public MxFile(Uri uri, String name, Date modified) {
        this(uri, name, modified, 0, false);
    }

    public MxFile(Uri uri, String name, Date modified, long size, boolean folder) {
        this.uri = uri.toString();
        this.name = name;
        this.modified = modified.getTime();
        this.size = size;
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return Uri.parse(uri);
    }

    public Date getModified() {
        return new Date(modified);
    }

    public long getSize() {
        return size;
    }

    public boolean isFolder() {
        return folder;
    }

    public String getModifiedString(DateFormat date, DateFormat time) {
        Date when = getModified();
        return date.format(when) + " " + time.format(when);
    }

    /** A folder has no size to show. */
    public String getSizeString(Resources res) {
        if (folder) {
            return "";
        }
        if (size < 1024) {
            return res.getString(R.string.size_bytes, size);
        }
        if (size < 1024 * 1024) {
            return res.getString(R.string.size_kilobytes, size / 1024f);
        }
        return res.getString(R.string.size_megabytes, size / (1024f * 1024f));
    }

    /**
     * Copies a file, changing the fields that are set.
     */
    public static class Builder {
        private final MxFile file;
        private Date modified;

        public Builder(MxFile file) {
            this.file = file;
            this.modified = file.getModified();
        }

        public Builder setModified(Date modified) {
            this.modified = modified;
            return this;
        }

        public MxFile build() {
            return new MxFile(file.getUri(), file.name, modified, file.size, file.folder);
        }
    }
}
