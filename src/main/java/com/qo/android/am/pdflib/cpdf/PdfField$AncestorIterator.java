package com.qo.android.am.pdflib.cpdf;

import java.util.Iterator;

/**
 * Walks from the given field up through getParent() to the root. Single pass: iterator() returns
 * itself, and remove() does nothing.
 */
public class PdfField$AncestorIterator implements Iterable, Iterator
{
  final PdfField owner;
  private PdfField _next;
  
  public PdfField$AncestorIterator(PdfField owner, PdfField next)
  {
    this.owner = owner;
    _next = next;
  }
  

  public boolean hasNext()
  {
    return _next != null;
  }
  
  public Iterator iterator()
  {
    return this;
  }
  
  public PdfField next()
  {
    PdfField next = _next;
    _next = _next.getParent();
    return next;
  }
  
  public void remove() {}
}
