package org.apache.poi.xwpf.model;

import java.util.Collections;
import java.util.List;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

import unnamed.BlockContext;
import unnamed.DocumentNode;

/**
 * A block of a block collection: a paragraph or a table. It has an id in its document's registry
 * (-1 until it gets one) and a link to the block before it.
 */
public class XPOIBlock extends XPOIStubObject implements DocumentNode {

    public XPOIBlock previousBlock;
    private int id = -1;
    protected transient BlockContext context;

    public XPOIBlock(BlockContext context) {
        this.context = context;
    }

    public XPOIBlock(XmlPullParser parser, BlockContext context) {
        super(parser);
        this.context = context;
        assignId();
    }

    @Override
    public int getId() {
        return id;
    }

    public void assignId() {
        id = context.getElementRegistry().register(this);
    }

    public BlockContext getContext() {
        return context;
    }

    /** The blocks this one stands for in a collection: itself. */
    public List getBlockItems() {
        return Collections.singletonList(this);
    }
}
