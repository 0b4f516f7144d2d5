package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.poi.commonxml.model.XPOIExtRoundtripObject;
import org.apache.poi.commonxml.model.XPOIStubObject;

/**
 * Base for part writers. It holds the workbook callback used to reach the round-trip store.
 */
public abstract class XmlPartWriter
  extends XmlWriter
{
  protected WorkbookCallback workbook;
  
  public XmlPartWriter(WorkbookCallback paramWorkbookCallback)
  {
    workbook = paramWorkbookCallback;
  }
  
  /**
   * Serializes a stub element and its children as DrawingML markup, each line
   * starting with the given indent.
   */
  protected final String writeElement(XPOIStubObject paramCTStub, String paramString)
  {
    String text = null;
    if (paramCTStub == null) {
      return "";
    }
    String prefix;
    // Hidden stubs and stubs in an unmapped namespace return an empty string, which drops their
    // whole subtree.
    if (((paramCTStub instanceof HiddenStubObject)) && (((HiddenStubObject)paramCTStub).isHidden())) {
      return "";
    }
    String namespaceUri = paramCTStub.getTagName().getNamespaceURI();
    if ("http://schemas.openxmlformats.org/drawingml/2006/chart".equals(namespaceUri)) {
      prefix = "c";
    } else if ("http://schemas.openxmlformats.org/drawingml/2006/main".equals(namespaceUri)) {
      prefix = "a";
    } else if ("http://schemas.openxmlformats.org/officeDocument/2006/relationships".equals(namespaceUri)) {
      prefix = "r";
    } else if ("http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing".equals(namespaceUri)) {
      prefix = "xdr";
    } else if ("http://schemas.openxmlformats.org/drawingml/2006/diagram".equals(namespaceUri)) {
      prefix = "dgm";
    } else {
      prefix = null;
    }
    if (prefix == null) {
      return "";
    }
    if (paramCTStub == null) {
      return "";
    }
    // Children receive the same paramString as their parent, so nesting adds no extra indent.
    String xml = paramString + "<" + prefix + ":" + paramCTStub.getLocalName();
    if (paramCTStub.getAttributes() != null)
    {
      String attributes = "";
      if (paramCTStub.getTagName().equals(NamespaceConstants.CHART))
      {
        // Namespace declarations are written on the element itself so the fragment can stand
        // alone. The relationship id takes the r prefix.
        attributes = new StringBuilder().append(" xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\"").append(attributes).toString();
        String relationId = paramCTStub.getAttribute("id");
        if (relationId != null)
        {
          attributes = " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"" + attributes;
          attributes = " r:id=\"" + relationId + "\"" + attributes;
        }
      }
      else if (paramCTStub.getTagName().equals(DrawingNamespaces.EMBED))
      {
        String relationId = paramCTStub.getAttribute("embed");
        if (relationId != null)
        {
          attributes = " r:embed=\"" + relationId + "\"";
          attributes = attributes + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";
        }
      }
      else if (paramCTStub.getTagName().equals(DrawingNamespaces.DIAGRAM))
      {
        attributes = " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";
        attributes = attributes + " xmlns:dgm=\"http://schemas.openxmlformats.org/drawingml/2006/diagram\"";
        // Every attribute gets the r prefix. Each new attribute is prepended, so attributes come
        // out in reverse key-iteration order.
        for (String attributeName : (Set<String>)paramCTStub.getAttributes().keySet()) {
          attributes = " r:" + attributeName + "=\"" + paramCTStub.getAttribute(attributeName) + "\"" + attributes;
        }
      }
      else
      {
        attributes = "";
        for (String attributeName : (Set<String>)paramCTStub.getAttributes().keySet())
        {
          String value = XmlEscaper.escape(paramCTStub.getAttribute(attributeName));
          // a "text" attribute becomes the element's content
          if (attributeName.equals("text")) {
            text = value;
          } else {
            attributes = " " + attributeName + "=\"" + value + "\"" + attributes;
          }
        }
      }
      xml = xml + attributes;
    }
    // When the element has children, any text value is not written.
    if (paramCTStub.getChildCount() > 0)
    {
      xml = xml + ">";
      for (Iterator children = paramCTStub.getChildren().iterator(); children.hasNext();)
      {
        XPOIStubObject child = (XPOIStubObject)children.next();
        xml = xml + writeElement(child, paramString);
      }
      xml = xml + paramString + "</" + prefix + ":" + paramCTStub.getLocalName() + ">";
    }
    else if (text == null)
    {
      xml = xml + "/>";
    }
    else
    {
      xml = xml + ">" + text + "</" + prefix + ":" + paramCTStub.getLocalName() + ">";
    }
    return xml;
  }
  
  protected final void writeParts(OutputStream paramOutputStream, QName paramQName)
    throws IOException
  {
    writeParts(paramOutputStream, paramQName, null);
  }
  
  /**
   * Writes, verbatim and as UTF-8, every round-trip fragment stored for paramQName, scoped to
   * paramCTStub when it is non-null. A null list writes nothing. A failed write is thrown to
   * the caller, so it does not carry on.
   */
  protected final void writeParts(OutputStream paramOutputStream, QName paramQName, XPOIStubObject paramCTStub)
    throws IOException
  {
    try
    {
      List localList = workbook.getRoundtripStore().getObjects(paramQName, paramCTStub);
      if (localList != null)
      {
        Iterator iterator = localList.iterator();
        while (iterator.hasNext())
        {
          XPOIExtRoundtripObject localXPOIExtRoundtripObject = (XPOIExtRoundtripObject)iterator.next();
          paramOutputStream.write(localXPOIExtRoundtripObject.b().getBytes("UTF-8"));
        }
      }
    }
    catch (IOException localIOException)
    {
      throw localIOException;
    }
  }
}
