/*
 * Adds to an XML element the part context it was read from. The context is set at construction and
 * kept transient, so it stays out of the element's serialized form.
 */
package org.apache.poi.commonxml.model;

import org.xmlpull.v1.XmlPullParser;

import unnamed.PartContext;

/**
 * An element that keeps the part it belongs to.
 */
public class XPOICachedObject extends XPOIStubObject {

    protected transient PartContext partContext;

    public XPOICachedObject(PartContext partContext) {
        this.partContext = partContext;
    }

    public XPOICachedObject(XmlPullParser parser, PartContext partContext) {
        super(parser);
        this.partContext = partContext;
    }

    public PartContext getPartContext() {
        return partContext;
    }
}
