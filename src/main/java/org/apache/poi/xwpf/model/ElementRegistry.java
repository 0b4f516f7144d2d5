package org.apache.poi.xwpf.model;

import java.util.HashMap;

/**
 * The blocks of one document by id. A block gets its id here when it is registered; the block
 * collections keep only the ids.
 */
public class ElementRegistry extends HashMap<Integer, XPOIBlock> {

    private int nextId;

    public int register(XPOIBlock block) {
        int id = nextId++;
        put(id, block);
        return id;
    }

    public Object lookup(Integer id) {
        return get(id);
    }
}
