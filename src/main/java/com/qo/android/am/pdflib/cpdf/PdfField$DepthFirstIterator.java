package com.qo.android.am.pdflib.cpdf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A pre-order snapshot taken at construction: a field comes before its kids, and kids keep
 * insertion order. Later changes to the tree are not seen.
 */
public class PdfField$DepthFirstIterator implements Iterable, Iterator
{
	
	private PdfField$DepthFirstIterator$FieldFilter _filter;
	private Iterator _iter;
	private List _list = new ArrayList();
  
	public PdfField$DepthFirstIterator(PdfField root, PdfField$DepthFirstIterator$FieldFilter filter)
	{
		_filter = filter;
		depthFirst(root, _list);
		_iter = _list.iterator();
	}
  
	/**
	 * A null filter accepts everything. The kids of a rejected field are still visited. Widget
	 * kids are never descended into.
	 */
	private void depthFirst(PdfField root, List offspring)
	{
		if ((_filter == null) || ((_filter != null) && (_filter.accept(root))))
		{
			offspring.add(root);
		}
    
		for (Iterator i = root.kids().iterator(); i.hasNext();)
		{
			PdfField$FieldOrWidget kid = (PdfField$FieldOrWidget)i.next();
			if (kid.isField())
			{
				depthFirst(kid.getField(), offspring);
			}
		}
	}
	
	public boolean hasNext()
	{
		return _iter.hasNext();
	}
	
	public Iterator iterator()
	{
		return this;
	}
	
	public PdfField next()
	{
		return (PdfField)_iter.next();
	}
	
	public void remove()
	{
	}
}
