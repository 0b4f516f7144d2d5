/*
 * Declares access to a count and two untyped collections.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedList;

public interface CollectionHolder {

	public int getCount();
	public LinkedList getList();
 	public ArrayList getItems();
}
