/*
 * Holds a header or footer as a block collection with its own table-depth counter, raised and
 * lowered by adjustTableDepth; isInTable reports a depth above zero.
 */
package org.apache.poi.xwpf.usermodel;

import org.apache.poi.xwpf.model.XBlockCollection;

import unnamed.DocumentPart;

public class XHeaderFooter extends XBlockCollection {

    private byte inTable = 0;

    public XHeaderFooter(DocumentPart document) {
        super(document);
    }

    @Override
    public final byte getInTable() {
        return inTable;
    }

    @Override
    public final void adjustTableDepth(final boolean in) {
        if (in) {
            inTable++;
        } else {
            inTable--;
        }
    }

    @Override
    public final boolean isInTable() {
        return inTable > 0;
    }

    @Override
    public final int getSharedId() {
        return m_sharedID;
    }

}
