package com.lormelio.mx.engine;

import android.net.Uri;

import java.io.Serializable;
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

    public MxFile(Uri uri, String name, Date modified) {
        this.uri = uri.toString();
        this.name = name;
        this.modified = modified.getTime();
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
            return new MxFile(file.getUri(), file.name, modified);
        }
    }
}
