package org.apache.poi.xwpf.model;

import java.io.Serializable;

import unnamed.InternalHandle;

/**
 * A run's internal object: a picture, a text box or a link inside the document.
 */
public class XInternalObject implements Serializable {

    private final InternalHandle internal;

    public XInternalObject(InternalHandle internal) {
        this.internal = internal;
    }

    public InternalHandle getInternal() {
        return internal;
    }

    /** The handle is shared: it names the object and does not change. */
    public XInternalObject copy() {
        return new XInternalObject(internal);
    }

    public boolean isInternalLink() {
        return internal != null && internal.kind == InternalHandle.LINK;
    }
}
