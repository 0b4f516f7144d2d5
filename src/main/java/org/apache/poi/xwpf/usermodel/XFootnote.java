/*
 * Represents one footnote as a collection of blocks with an id and an optional type. parseChildren
 * collects the block items of parsed child blocks, runs the inherited parsing, then lowers the
 * document part's table depth. writeTo serializes the footnote as a w:footnote element around its
 * blocks. A byte counter, raised and lowered by adjustTableDepth, tracks how deep the footnote is
 * inside tables.
 */
package org.apache.poi.xwpf.usermodel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.xwpf.model.XBlockCollection;
import org.apache.poi.xwpf.model.XPOIBlock;
import org.xmlpull.v1.XmlPullParser;

import unnamed.BlockWriter;
import unnamed.DocumentPart;
import unnamed.ParseContext;

public class XFootnote extends XBlockCollection {

    Integer id;
    String type;
    private byte inTable = 0;

    DocumentPart m_document;

    public XFootnote(final DocumentPart _document) {
        super(_document);
        this.m_document = _document;
    }

    public XFootnote(final XmlPullParser xmlPullParser, final ParseContext context, final DocumentPart _document) {
        super(xmlPullParser, context, _document);
        this.m_document = _document;
    }

    @Override
    public final byte getInTable() {
        return inTable;
    }

    public final Integer getId() {
        return id;
    }


    public final String getType() {
        return type;
    }

    @Override
    public final void parseChildren() {
        if (children != null) {
            for (final XPOIStubObject ent : (List<XPOIStubObject>) children) {
                if (ent instanceof XPOIBlock) {
                    addBlock(((XPOIBlock) ent).getBlockItems());
                }
            }
        }
        super.parseChildren();

        // adjust table nestedlevel
        m_document.adjustTableDepth(false);
    }

    /**
     * The ampersand is replaced first so the entities added after it are not escaped twice: type
     * a<b is written as a&lt;b, whereas replacing & last would give a&amp;lt;b. An empty or null
     * type omits w:type, a null id is written as "null", and getBytes uses the platform default
     * charset.
     */
    public final void writeTo(OutputStream out) throws IOException {
        // escape the attribute value so it cannot break the markup
        String TYPE = (type != null && !type.equals(""))
                ? " w:type=\"" + type.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\""
                : "";
        String ID = " w:id=\"" + id + "\"";
        out.write(("<w:footnote" + TYPE + ID + ">").getBytes());
        BlockWriter.writeBlocks(this, out);
        out.write(("</w:footnote>").getBytes());
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final void setType(String type) {
        this.type = type;
    }

    @Override
    public final void adjustTableDepth(boolean in) {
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

}
