/*
 * Holds the properties of one table cell: shading, vertical alignment, width, vertical merge, grid
 * span, six border slots and four margin slots. After the inherited parsing has run, parseChildren
 * turns tcBorders and tcMar children into BorderProperties and TypedWidth entries at fixed array
 * indexes, which the named getters and setters then read and write. deepCopy, and clone through
 * it, give a copy whose shading, borders and margins are separate objects.
 */
package org.apache.poi.xwpf.usermodel;

import java.util.List;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

import unnamed.QName;

public class TableCellProperties extends XPOIStubObject {

    /**
     * Interned, so each constant is the same String instance as the matching literal; getValign
     * returns VALIGN_TOP until setValign is called.
     */
    public static final String VALIGN_TOP = "top".intern();
    public static final String VALIGN_CENTER = "center".intern();
    public static final String VALIGN_BOTTOM = "bottom".intern();

    private Shading shading;
    private String cnfStyle;

    private int width;
    private String widthType;
    private String vmerge = null;
    /**
     * A cell spans one grid column unless setGridspan says otherwise.
     */
    private int gridspan = 1;
    private String valign = VALIGN_TOP;
    private boolean autowidth = false;

    /**
     * Six slots, laid out as in the comment above setBorders; an empty slot is null, and
     * hasBorders checks for any non-null one.
     */
    private BorderProperties tblCellBorders[] = new BorderProperties[6];
    /**
     * Margin slots by index: 0 top, 1 bottom, 2 left, 3 right, matching getTopMargin,
     * getBottomMargin, getLeftMargin and getRightMargin.
     */
    private TypedWidth[] cellMargins = new TypedWidth[4];

    public TableCellProperties() {
        super();
    }

    public TableCellProperties(final XmlPullParser parser) {
        super(parser);
    }

    /**
     * Returns the shading fill as an RGB int, or -1 when there is no shading, the fill is "auto",
     * or the fill is not hex. For example, fill "FF0000" becomes Integer.decode("0xFF0000") =
     * 16711680. A null fill gives "0xnull", which fails to decode; the catch swallows the error,
     * so -1 is returned.
     */
    public final int getShadingColor() {
        int color = -1;
        try {
            if (shading != null && !"auto".equals(shading.getFill())) {
                color = Integer.decode("0x" + shading.getFill());
            }
        } catch (Exception e) {
        }
        return color;
    }

    public final String getVMerge() {
        return vmerge;
    }

    public final BorderProperties getTopBorder() {
        return tblCellBorders[0];
    }

    public final Shading getShading() {
        return shading;
    }

    /**
     * Copies every field through super.clone(), then gives shading, each border and each margin
     * its own clone, so edits to the copy don't reach the original. The border and margin arrays
     * are reallocated at their current length, null slots stay null, and a null margin array stays
     * null. The remaining fields are ints, booleans and immutable Strings, so sharing them needs
     * no copy.
     */
    public final TableCellProperties deepCopy() {
        try {
            TableCellProperties cellProps = (TableCellProperties) super.clone();
            if (shading != null) {
                cellProps.shading = (Shading) shading.clone();
            }
            cellProps.tblCellBorders = new BorderProperties[tblCellBorders.length];
            for (int i = 0; i < tblCellBorders.length; i++) {
                BorderProperties border = tblCellBorders[i];
                cellProps.tblCellBorders[i] = (border != null) ? (BorderProperties) border.clone() : null;
            }
            cellProps.cellMargins = (cellMargins != null) ? new TypedWidth[cellMargins.length] : null;
            for (int i = 0; cellMargins != null && i < cellMargins.length; i++) {
                TypedWidth margin = cellMargins[i];
                cellProps.cellMargins[i] = (margin != null) ? (TypedWidth) margin.clone() : null;
            }
            return cellProps;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException("Wow, we don't implement Cloneable?", e);
        }
    }

    public final TypedWidth getLeftMargin() {
        return cellMargins[2];
    }

    @Override
    public final void parseChildren() {
        // The inherited parsing runs before children is walked, and finishParsing is called last,
        // after every border and margin has been stored.
        super.parseChildren();

        final QName TOP = QName.get("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "top"),
                BOTTOM = QName.get("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "bottom"),
                LEFT = QName.get("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "left"),
                RIGHT = QName.get("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "right"),
                INSIDEH = QName.get("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "insideH"),
                INSIDEV = QName.get("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "insideV"),
                TCBORDERS = QName.get("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tcBorders"),
                TCMAR = QName.get("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tcMar");

        // children can be null; then no borders or margins are read and only finishParsing runs.
        if (children != null) {
            for (XPOIStubObject obj : (List<XPOIStubObject>) children) {
                if (TCBORDERS.equals(obj.getTagName())) {
                    if (obj.getChildren() != null)
                        for (XPOIStubObject theme_obj : (List<XPOIStubObject>) obj.getChildren()) {
                            // Each border child has its own try, so a child that BorderProperties
                            // rejects is printed and skipped while the rest still load. A repeated
                            // tag overwrites the earlier slot, and tags other than the six named
                            // ones are ignored.
                            try {
                                if (TOP.equals(theme_obj.getTagName())) {
                                    tblCellBorders[0] = new BorderProperties(theme_obj);
                                } else if (BOTTOM.equals(theme_obj.getTagName())) {
                                    tblCellBorders[1] = new BorderProperties(theme_obj);
                                } else if (LEFT.equals(theme_obj.getTagName())) {
                                    tblCellBorders[2] = new BorderProperties(theme_obj);
                                } else if (RIGHT.equals(theme_obj.getTagName())) {
                                    tblCellBorders[3] = new BorderProperties(theme_obj);
                                } else if (INSIDEH.equals(theme_obj.getTagName())) {
                                    tblCellBorders[4] = new BorderProperties(theme_obj);
                                } else if (INSIDEV.equals(theme_obj.getTagName())) {
                                    tblCellBorders[5] = new BorderProperties(theme_obj);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                } else if (TCMAR.equals(obj.getTagName())) {
                    if (obj.getChildren() != null) {
                        for (XPOIStubObject margin : (List<XPOIStubObject>) obj.getChildren()) {
                            try {
                                // Recreates the four margin slots if setCellMargins(null) cleared
                                // them, so a parsed margin always has a place to go.
                                if (cellMargins == null) {
                                    cellMargins = new TypedWidth[4];
                                }
                                if (TOP.equals(margin.getTagName())) {
                                    TypedWidth w = new TypedWidth();
                                    // The w attribute is read as a float and truncated, so "108"
                                    // gives 108 and "108.9" also gives 108. A missing w makes
                                    // Float.valueOf throw, and the catch below then skips only
                                    // that margin.
                                    w.setWidth(Float.valueOf(margin.getAttribute("w")).intValue());
                                    w.setWidthType(margin.getAttribute("type"));
                                    cellMargins[0] = w;
                                } else if (BOTTOM.equals(margin.getTagName())) {
                                    TypedWidth w = new TypedWidth();
                                    w.setWidth(Float.valueOf(margin.getAttribute("w")).intValue());
                                    w.setWidthType(margin.getAttribute("type"));
                                    cellMargins[1] = w;
                                } else if (LEFT.equals(margin.getTagName())) {
                                    TypedWidth w = new TypedWidth();
                                    w.setWidth(Float.valueOf(margin.getAttribute("w")).intValue());
                                    w.setWidthType(margin.getAttribute("type"));
                                    cellMargins[2] = w;
                                } else if (RIGHT.equals(margin.getTagName())) {
                                    TypedWidth w = new TypedWidth();
                                    w.setWidth(Float.valueOf(margin.getAttribute("w")).intValue());
                                    w.setWidthType(margin.getAttribute("type"));
                                    cellMargins[3] = w;
                                }
                            } catch (
                                    Exception e
                                    ) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        finishParsing();
    }

    /**
     * Nothing in this class's parsing sets width or widthType; they stay 0 and null until these
     * setters run.
     */
    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setVMerge(String mergeValue) {
        this.vmerge = mergeValue;
    }

    public final void setTopBorder(BorderProperties props) {
        tblCellBorders[0] = props;
    }

    public final void setShading(Shading trShading) {
        shading = trShading;
    }

    /* Borders:
     *  TOP: 0
     *  BOTTOM: 1
     *  LEFT: 2
     *  RIGHT: 3
     *  INSIDE_HOR: 4
     *  INSIDE_VERT: 5
     */
    public final void setBorders(BorderProperties[] props) {
        // Keeps the caller's array itself, not a copy, so later changes to it show through the
        // getters. The array must keep the index layout above and have at least six slots for the
        // named getters and setters.
        tblCellBorders = props;
    }

    /**
     * Like setBorders, this keeps the given array. parseChildren and deepCopy accept a null here,
     * but the margin getters then throw NullPointerException.
     */
    public final void setCellMargins(TypedWidth[] margins) {
        cellMargins = margins;
    }

    /**
     * Returns true as soon as any border slot is non-null; with all slots null, or an empty array,
     * it returns false.
     */
    public final boolean hasBorders() {
        boolean b = false;
        for (int i = 0; i < tblCellBorders.length; i++) {
            if (tblCellBorders[i] != null) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Returns the live array, so writing into it changes this object's borders.
     */
    public final BorderProperties[] getBorders() {
        return tblCellBorders;
    }

    public final TypedWidth[] getCellMargins() {
        return cellMargins;
    }

    public final int getWidth() {
        return width;
    }

    public final String getValign() {
        return valign;
    }

    public final BorderProperties getLeftBorder() {
        return tblCellBorders[2];
    }

    public final TypedWidth getRightMargin() {
        return cellMargins[3];
    }

    public final void setGridspan(int gridspan) {
        this.gridspan = gridspan;
    }

    public final void setValign(String valign) {
        this.valign = valign;
    }

    public final void setBottomBorder(BorderProperties props) {
        tblCellBorders[1] = props;
    }

    public final int getGridspan() {
        return gridspan;
    }

    public final String getWidthType() {
        return widthType;
    }

    public final BorderProperties getRightBorder() {
        return tblCellBorders[3];
    }

    public final TypedWidth getTopMargin() {
        return cellMargins[0];
    }

    public final void setWidthType(String widthType) {
        this.widthType = widthType;
    }

    public final void setLeftBorder(BorderProperties props) {
        tblCellBorders[2] = props;
    }

    @Override
    public Object clone() {
        // Delegates to deepCopy, so clone also gives separate shading, borders and margins.
        return deepCopy();
    }

    public final BorderProperties getBottomBorder() {
        return tblCellBorders[1];
    }

    public final TypedWidth getBottomMargin() {
        return cellMargins[1];
    }

    public final void setRightBorder(BorderProperties props) {
        tblCellBorders[3] = props;
    }

    public final BorderProperties getInsideHBorder() {
        return tblCellBorders[4];
    }

    public final void setInsideHBorder(BorderProperties inside_hBorder) {
        tblCellBorders[4] = inside_hBorder;
    }

    public final BorderProperties getInsideVBorder() {
        return tblCellBorders[5];
    }

    public final void setInsideVBorder(BorderProperties inside_vBorder) {
        tblCellBorders[5] = inside_vBorder;
    }


    @Override
    public final void setCnfStyle(String cnfStyle) {
        this.cnfStyle = cnfStyle;
    }


}
