package org.apache.poi.xwpf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.xwpf.model.XInternalObject;
import org.apache.poi.xwpf.usermodel.fields.XComplexFieldCharacter;
import org.xmlpull.v1.XmlPullParser;

import unnamed.InternalHandle;
import unnamed.RunElement;
import unnamed.TextRun;
import unnamed.TextUtil;

public class XCharacterRun extends XPOIStubObject implements Cloneable, RunElement, TextRun {

    private static final long serialVersionUID = -7493408908812821697L;

    private static XCharacterProperties defaultProps = new XCharacterProperties();

    public int startAt = -1;
    protected String m_text = "";
    private Integer footnoteId;
    private Integer endnoteId;
    private String characterCode;
    private XCharacterProperties props;
    private XParagraph parent;
    private boolean lastRenderedPageBreak;
    private boolean pageBreak;
    private boolean columnBreak;
    private boolean customMarkFollows;
    private boolean footnoteReference;
    private boolean footnoteRefPlaceHolder;
    private boolean endnoteReference;
    private boolean endnoteRefPlaceHolder;
    private boolean isSeparator;
    private boolean br;
    private boolean tab;
    private boolean isContinuationSeparator;
    /**
     * Internal object held by the run, if any
     */
    private XInternalObject m_InternalObject;
    private int hyperlinkIndex = -1;
    private int fieldId = -1;
    private String symbolFont;
    private int fieldType = -1;
    private XComplexFieldCharacter fieldCharacter;

    public XCharacterRun() {
        initProps(true);
    }

    public XCharacterRun(final XmlPullParser pullParser) {
        super(pullParser);
        initProps(true);
    }

    public XCharacterRun(final String string) {
        this(string, true);
    }

    private XCharacterRun(final String string, boolean clone) {
        initProps(clone);
        this.m_text = string;
    }

    public XCharacterRun(final String string, XCharacterProperties props) {
        initProps(false);
        this.props = props;
        this.m_text = string;
    }

    public XCharacterRun(XCharacterProperties props) {
        initProps(false);
        this.props = props;
    }

    public static XCharacterRun createRun(String text) {
        return new XCharacterRun(text, false);
    }

    public static XCharacterRun createRunWithProps(String text, XCharacterProperties props) {
        return new XCharacterRun(text, props);
    }

    private void initProps(boolean clone) {
        props = clone ? new XCharacterProperties() : defaultProps;

        hyperlinkIndex = -1;
        fieldId = -1;
        fieldType = -1;
    }

    public final int getHyperlinkIndex() {
        return hyperlinkIndex;
    }

    public final InternalHandle getInternal() {
        return m_InternalObject != null ? m_InternalObject.getInternal() : null;
    }

    public final Integer getFootnoteId() {
        return footnoteId;
    }

    public final String getText() {
        return parent != null && startAt != -1 ? parent.renderRun(this) : m_text;
    }

    @Override
    public final XPOIStubObject getParent() {
        return parent;
    }

    public final XInternalObject getInternalObject() {
        return m_InternalObject;
    }

    public final XCharacterProperties getProps() {
        return props;
    }

    @Override
    public final XCharacterProperties getCharacterProperties() {
        return props;
    }

    public final XCharacterRun copy() {
        try {
            final XCharacterRun r = (XCharacterRun) super.clone();
            if (this.props != null) {
                r.props = this.props.copy();
            }
            if (this.m_InternalObject != null) {
                r.m_InternalObject = this.m_InternalObject.copy();
            }

            return r;
        } catch (CloneNotSupportedException e) {
            throw new IllegalArgumentException("Whoops. XCharacterRun is not cloneable", e);
        }
    }

    public final XComplexFieldCharacter getFieldCharacter() {
        return fieldCharacter;
    }

    @Override
    public final void parseChildren() {

    }

    public final void setHyperlinkIndex(int hyperlinkIndex) {
        this.hyperlinkIndex = hyperlinkIndex;
    }

    public final void setInternal(final InternalHandle internal) {
        this.m_InternalObject = new XInternalObject(internal);
    }

    public final void setEndnoteId(final Integer endnoteId) {
        this.endnoteId = endnoteId;
    }

    public final void setText(final String text) {
        m_text = text;
    }

    @Override
    public final void setInternalObject(final XInternalObject m_InternalObject) {
        this.m_InternalObject = m_InternalObject;
    }

    public final void setProps(final XCharacterProperties props) {
        this.props = props;
    }

    public final void setParent(final XParagraph parent) {
        this.parent = parent;
    }

    public final void setFieldCharacter(final XComplexFieldCharacter fieldCharacter) {
        this.fieldCharacter = fieldCharacter;
    }

    public final void setLastRenderedPageBreak(final boolean lastRenderedPageBreak) {
        this.lastRenderedPageBreak = lastRenderedPageBreak;
    }

    public final boolean isLastRenderedPageBreak() {
        return lastRenderedPageBreak;
    }

    public final int getFieldId() {
        return fieldId;
    }

    public final Integer getEndnoteId() {
        return endnoteId;
    }

    public final String getCharacterCode() {
        return characterCode;
    }

    public final void markFootnoteReference() {
        this.footnoteReference = true;
    }

    public final void setFieldId(final int fieldId) {
        this.fieldId = fieldId;
    }

    public final void setCharacterCode(final String characterCode) {
        this.characterCode = characterCode;
    }

    public final void setPageBreak(final boolean pageBreak) {
        this.pageBreak = pageBreak;
    }

    public final boolean isPageBreak() {
        return pageBreak;
    }

    public final int getFieldType() {
        return fieldType;
    }

    public final String getSymbolFont() {
        return symbolFont;
    }

    public final void setFieldType(final int fieldType) {
        this.fieldType = fieldType;
    }

    public final void setSymbolFont(final String symbolFont) {
        this.symbolFont = symbolFont;
    }

    public final boolean isColumnBreak() {
        return columnBreak;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public final void setStartAt(final int startAt) {
        this.startAt = startAt;
    }

    public final boolean isFieldMark() {
        return "\u0001".equals(getText()) && m_InternalObject != null && m_InternalObject.isInternalLink();
    }

    public final void markFootnoteRefPlaceholder() {
        footnoteRefPlaceHolder = true;
    }

    public final void setFootnoteId(final int footnoteId) {
        this.footnoteId = footnoteId;
    }

    public final void setColumnBreak(final boolean columnBreak) {
        this.columnBreak = columnBreak;
    }

    public final boolean isBr() {
        return br;
    }

    public final void markSeparator() {
        isSeparator = true;
    }

    public final void setBr(final boolean br) {
        this.br = br;
    }

    public final boolean isFootnoteReference() {
        return footnoteReference;
    }

    public final void markContinuationSeparator() {
        isContinuationSeparator = true;
    }

    public final void setTab(final boolean tab) {
        this.tab = tab;
    }

    public final boolean isTab() {
        return tab;
    }

    public final void markEndnoteReference() {
        endnoteReference = true;
    }

    public final void setCustomMarkFollows(final boolean customMarkFollows) {
        this.customMarkFollows = customMarkFollows;
    }

    public final boolean hasFootnoteReference() {
        return footnoteReference;
    }

    public final void markEndnoteRefPlaceholder() {
        this.endnoteRefPlaceHolder = true;
    }

    public final boolean isFootnoteRefPlaceholder() {
        return footnoteRefPlaceHolder;
    }

    public final boolean isSeparator() {
        return isSeparator;
    }

    public final boolean isContinuationSeparator() {
        return isContinuationSeparator;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("text: ").append(m_text);

        switch (fieldType) {
            default:
                break;
            case 0:
                sb.append(", field: BEGIN");
                break;
            case 4:
                sb.append(", field: CONTENT");
                break;
            case 1:
                sb.append(", field: SEPARATOR");
                break;
            case 2:
                sb.append(", field: END");
                break;
            case 3:
                sb.append(", field: BODY");
                break;
        }

        sb.append(", at: ").append(startAt);

        return TextUtil.toText(sb).toString();
    }

    public final boolean isCustomMarkFollows() {
        return customMarkFollows;
    }

    public final boolean isEndnoteReference() {
        return endnoteReference;
    }

    public final boolean isEndnoteRefPlaceholder() {
        return endnoteRefPlaceHolder;
    }

}
