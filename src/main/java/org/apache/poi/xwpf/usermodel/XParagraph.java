/*
 * Models a paragraph as an ordered list of runs plus its style id and alignment, filled by hand
 * through of and addRun or from a parsed element through parseChildren. Each addRun re-parents the
 * run and recomputes the start offset of every run, so after each addition the offsets match the
 * text getText joins; copy rebuilds a paragraph through the same addRun path.
 */
package org.apache.poi.xwpf.usermodel;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.xwpf.model.XPOIBlock;
import org.xmlpull.v1.XmlPullParser;

import unnamed.BlockContext;
import unnamed.TextElement;

/**
 * A paragraph (w:p): its runs, its style and its alignment.
 */
public class XParagraph extends XPOIBlock implements TextElement {

    private List<XCharacterRun> runs = new ArrayList<>();
    private String styleId;
    private String alignment;

    public XParagraph(BlockContext context) {
        super(context);
    }

    /**
     * The parser constructor registers the paragraph and gives it an id; the context constructor
     * used by of and copy leaves it at -1.
     */
    public XParagraph(XmlPullParser parser, BlockContext context) {
        super(parser, context);
    }

    /** A paragraph with one run of the text. */
    public static XParagraph of(BlockContext context, String text) {
        XParagraph p = new XParagraph(context);
        p.addRun(new XCharacterRun(text));
        return p;
    }

    @Override
    public List getRuns() {
        return runs;
    }

    public void addRun(XCharacterRun run) {
        run.setParent(this);
        runs.add(run);
        updateOffsets();
    }

    /** Sets each run's start in the paragraph's text. */
    public void updateOffsets() {
        // Offsets are cumulative text lengths: runs "ab" and "cde" start at 0 and 2, and a run
        // added after them would start at 5.
        int at = 0;
        for (XCharacterRun run : runs) {
            run.setStartAt(-1);
            String text = run.getText();
            run.setStartAt(at);
            at += text.length();
        }
    }

    /** The run's text as it shows: capitals where the run asks for them. */
    public String renderRun(XCharacterRun run) {
        String text = run.m_text;
        XCharacterProperties props = run.getProps();
        // Capitals come only from the run's caps flag, using toUpperCase in the default locale;
        // the stored text is left unchanged.
        return props != null && props.isCaps() ? text.toUpperCase() : text;
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (XCharacterRun run : runs) {
            sb.append(run.getText());
        }
        return sb.toString();
    }

    public String getStyleId() {
        return styleId;
    }

    @Override
    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public String getAlignment() {
        return alignment;
    }

    @Override
    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    /** A new paragraph (no id yet) with copies of the runs. */
    public XParagraph copy() {
        XParagraph p = new XParagraph(context);
        p.styleId = styleId;
        p.alignment = alignment;
        for (XCharacterRun run : runs) {
            // Each run copy goes through addRun, so it gets the new paragraph as parent and fresh
            // offsets.
            p.addRun(run.copy());
        }
        return p;
    }

    /** Takes the properties from w:pPr and the runs, also those inside links, fields and changes. */
    @Override
    public void parseChildren() {
        if (children != null) {
            for (XPOIStubObject o : (List<XPOIStubObject>) children) {
                // Inside pPr only pStyle and jc are read; if either repeats, the last one wins.
                if ("pPr".equals(o.getLocalName())) {
                    if (o.getChildren() != null) {
                        for (XPOIStubObject prop : (List<XPOIStubObject>) o.getChildren()) {
                            if ("pStyle".equals(prop.getLocalName())) {
                                styleId = prop.getAttribute("val");
                            } else if ("jc".equals(prop.getLocalName())) {
                                alignment = prop.getAttribute("val");
                            }
                        }
                    }
                } else {
                    collectRuns(o);
                }
            }
        }
        finishParsing();
    }

    private void collectRuns(XPOIStubObject o) {
        // A run is taken whole and its own children are not searched; other elements are descended
        // recursively unless they are del or moveFrom, so deleted or moved-away text stays out of
        // the runs, the offsets and getText. For example a run inside a hyperlink is kept, one
        // inside del is dropped.
        if (o instanceof XCharacterRun) {
            addRun((XCharacterRun) o);
        } else if (o.getChildren() != null && !"del".equals(o.getLocalName())
                && !"moveFrom".equals(o.getLocalName())) {
            for (Object child : o.getChildren()) {
                collectRuns((XPOIStubObject) child);
            }
        }
    }
}
