/*
 * Holds an XML qualified name as namespace URI and local name, compared by value so it can key
 * hash maps. A null namespace is stored as empty, so names without one compare equal; get and of
 * just call the constructor.
 */
package unnamed;

import java.io.Serializable;

/**
 * An XML name: namespace URI and local name, equal by value.
 */
public final class QName implements Serializable {

    private final String namespace;
    private final String localName;

    public QName(String namespace, String localName) {
        this.namespace = namespace == null ? "" : namespace;
        // localName must not be null: equals and hashCode call its methods.
        this.localName = localName;
    }

    public static QName get(String namespace, String localName) {
        return new QName(namespace, localName);
    }

    public static QName of(String namespace, String localName) {
        return get(namespace, localName);
    }

    public String getNamespaceURI() {
        return namespace;
    }

    public String getLocalName() {
        return localName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QName && ((QName) o).namespace.equals(namespace)
                && ((QName) o).localName.equals(localName);
    }

    @Override
    public int hashCode() {
        // Uses both parts, as equals does, so equal names hash alike.
        return namespace.hashCode() * 31 + localName.hashCode();
    }

    @Override
    public String toString() {
        // Clark notation, for example {urn:x}item, or {}item with no namespace.
        return "{" + namespace + "}" + localName;
    }
}
