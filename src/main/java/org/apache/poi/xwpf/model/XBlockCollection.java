/*
 * Keeps an ordered list of block ids and turns them into blocks through an ElementRegistry, taken
 * from the enclosing context when there is one so that nested collections share one id space.
 * Blocks enter through addBlock, which registers any block still at id -1, and are read back by
 * position through getBlock; a separate counter follows table nesting through setInTable or
 * adjustTableDepth.
 */
package org.apache.poi.xwpf.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

import unnamed.BlockContext;
import unnamed.PartContext;

/**
 * A sequence of blocks (paragraphs and tables) kept as ids in the document's registry: the body, a
 * table cell, a footnote, a header or footer, a text box.
 */
public class XBlockCollection extends XPOIStubObject implements BlockContext {

    /**
     * Ids in display order; the blocks themselves are held only by the registry.
     */
    protected List<Integer> blockIds = new ArrayList<>();
    protected ElementRegistry blockRegistry;
    protected int m_sharedID = -1;
    protected transient BlockContext context;
    protected transient PartContext partContext;
    private byte tableDepth;

    public XBlockCollection(BlockContext context) {
        this.context = context;
        // Without a context the collection starts its own registry, so its ids are not shared with
        // any other collection.
        blockRegistry = context != null ? context.getElementRegistry() : new ElementRegistry();
    }

    public XBlockCollection(XmlPullParser parser, PartContext partContext, BlockContext context) {
        super(parser);
        this.partContext = partContext;
        this.context = context;
        blockRegistry = context.getElementRegistry();
    }

    @Override
    public ElementRegistry getElementRegistry() {
        return blockRegistry;
    }

    public BlockContext getContext() {
        return context;
    }

    public byte getInTable() {
        return tableDepth;
    }

    public boolean isInTable() {
        return getInTable() > 0;
    }

    public void setInTable(boolean in) {
        adjustTableDepth(in);
    }

    @Override
    public void adjustTableDepth(boolean in) {
        // Each true adds one level and each false removes one, so calls must pair up for isInTable
        // to turn false again.
        tableDepth += in ? 1 : -1;
    }

    public int getSharedId() {
        return m_sharedID;
    }

    public void setSharedId(int id) {
        m_sharedID = id;
    }

    /** Appends the blocks, giving each an id that has none. */
    public void addBlock(List items) {
        for (Object o : items) {
            XPOIBlock block = (XPOIBlock) o;
            if (block.getId() == -1) {
                block.assignId();
            }
            blockIds.add(block.getId());
        }
    }

    public int getBlockCount() {
        return blockIds.size();
    }

    public XPOIBlock getBlock(int index) {
        return blockRegistry.get(blockIds.get(index));
    }
}
