/*
 * Reads footnote numbering settings from the parsed child elements: the val attribute of numFmt,
 * numRestart, numStart and pos, plus the format attribute of numFmt. Each value is kept as its raw
 * string. These fields are set only in parseChildren, so every getter returns null until it has
 * run.
 */
package org.apache.poi.xwpf.usermodel;

import java.util.List;

import org.apache.poi.commonxml.model.XPOIStubObject;

import unnamed.QName;

public class XFootnoteProperties extends XPOIStubObject {

    private String numFmt;
    private String numRestart;
    private String numFmtFormat;
    private String numStart;
    private String pos;

    public final String getNumRestart() {
        return numRestart;
    }

    @Override
    public final void parseChildren() {

        final QName NUMFMT = QName.get("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "numFmt"),
                NUMRESTART = QName.get("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "numRestart"),
                NUMSTART = QName.get("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "numStart"),
                POS = QName.get("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "pos");

        if (children != null) {
            for (XPOIStubObject obj : (List<XPOIStubObject>) children) {
                if (obj == null)
                    continue;

                // Null children and children without val are skipped in this step. A later child
                // with the same tag overwrites an earlier value, and unmatched tags are ignored.
                String value = obj.getAttribute("val");
                if (value != null) {
                    if (NUMFMT.equals(obj.getTagName())) {
                        numFmt = value;
                    } else if (NUMRESTART.equals(obj.getTagName())) {
                        numRestart = value;
                    } else if (NUMSTART.equals(obj.getTagName())) {
                        numStart = value;
                    } else if (POS.equals(obj.getTagName())) {
                        pos = value;
                    }
                }
                // format is checked separately from val, so a numFmt that carries only format
                // still records numFmtFormat.
                value = obj.getAttribute("format");
                if (value != null) {
                    if (NUMFMT.equals(obj.getTagName())) {
                        numFmtFormat = value;
                    }
                }
            }
        }

        finishParsing();
    }

    public final String getNumFmt() {
        return numFmt;
    }

    public final String getNumStart() {
        return numStart;
    }

    public final String getPos() {
        return pos;
    }

    public final String getNumFmtFormat() {
        return numFmtFormat;
    }

}
