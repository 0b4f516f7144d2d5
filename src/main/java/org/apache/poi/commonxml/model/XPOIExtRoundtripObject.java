package org.apache.poi.commonxml.model;

/** A part of a document kept as read: its XML text, written back unchanged. */
public class XPOIExtRoundtripObject {

    private final String xml;

    public XPOIExtRoundtripObject(String xml) {
        this.xml = xml;
    }

    /** The kept XML text. */
    public String b() {
        return xml;
    }
}
