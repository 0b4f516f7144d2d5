package org.apache.poi.commonxml.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import unnamed.QName;

/**
 * An element of an XML part: its name, its attributes (by local name) and its child elements. A
 * reader builds the tree from an XmlPullParser: the constructor reads the start tag, the reader
 * adds the children and then calls parseChildren, where a subclass takes its values from them.
 * Element text is kept as the attribute "text".
 */
public class XPOIStubObject implements Cloneable, Serializable {

    private static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

    protected List children;
    private QName tagName;
    private Map<String, String> attributes;
    private Map<String, String> attributeNamespaces;
    private XPOIStubObject parent;

    public XPOIStubObject() {
    }

    /** Reads the name and the attributes of the start tag the parser stands on. */
    public XPOIStubObject(XmlPullParser parser) {
        tagName = new QName(parser.getNamespace(), parser.getName());
        int count = parser.getAttributeCount();
        if (count > 0) {
            attributes = new LinkedHashMap<>();
            for (int i = 0; i < count; i++) {
                attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                String ns = parser.getAttributeNamespace(i);
                if (ns != null && !ns.isEmpty()) {
                    if (attributeNamespaces == null) {
                        attributeNamespaces = new LinkedHashMap<>();
                    }
                    attributeNamespaces.put(parser.getAttributeName(i), ns);
                }
            }
        }
    }

    public List getChildren() {
        return children;
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    public void addChild(XPOIStubObject child) {
        if (children == null) {
            children = new ArrayList();
        }
        children.add(child);
        child.parent = this;
    }

    public String getAttribute(String name) {
        return attributes == null ? null : attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        if (attributes == null) {
            attributes = new LinkedHashMap<>();
        }
        attributes.put(name, value);
    }

    public void setAttribute(String namespace, String name, String value) {
        setAttribute(name, value);
        if (attributeNamespaces == null) {
            attributeNamespaces = new LinkedHashMap<>();
        }
        attributeNamespaces.put(name, namespace);
    }

    /** The namespace of a prefixed attribute, or null. */
    public String getAttributeNamespace(String name) {
        return attributeNamespaces == null ? null : attributeNamespaces.get(name);
    }

    public Map<String, String> getAttributes() {
        return attributes == null ? null : Collections.unmodifiableMap(attributes);
    }

    public QName getTagName() {
        return tagName;
    }

    public QName getName() {
        return getTagName();
    }

    public void setTagName(QName tagName) {
        this.tagName = tagName;
    }

    public String getLocalName() {
        return tagName == null ? null : tagName.getLocalName();
    }

    public XPOIStubObject getParent() {
        return parent;
    }

    /**
     * Takes the values every property element may carry: the conditional-formatting style, the
     * alignment and the style id.
     */
    public void parseChildren() {
        if (children == null) {
            return;
        }
        for (Object o : children) {
            XPOIStubObject child = (XPOIStubObject) o;
            if (child.tagName == null || !W.equals(child.tagName.getNamespaceURI())) {
                continue;
            }
            String name = child.tagName.getLocalName();
            String val = child.getAttribute("val");
            if ("cnfStyle".equals(name)) {
                setCnfStyle(val);
            } else if ("jc".equals(name)) {
                setAlignment(val);
            } else if ("pStyle".equals(name) || "tblStyle".equals(name)) {
                setStyleId(val);
            }
        }
    }

    /** Parsing is over: the values live in the fields, so the raw children are let go. */
    public void finishParsing() {
        children = null;
    }

    public void setCnfStyle(String cnfStyle) {
    }

    public void setAlignment(String alignment) {
    }

    public void setStyleId(String styleId) {
    }
}
