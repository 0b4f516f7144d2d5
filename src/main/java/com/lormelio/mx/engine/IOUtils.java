package com.lormelio.mx.engine;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /**
     * Closes a stream that may be null, ignoring a failure to close.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing more can be done with it
        }
    }
}
