/*
 * Gives each part writer the workbook callback and two helpers. writeElement recursively turns a
 * tree of stub objects into a DrawingML markup string, choosing each element's prefix from its
 * namespace URI. writeParts streams the stored round-trip fragments for a part name, optionally
 * limited to one owner object, straight to the output. Subclasses call writeParts at the points
 * where their element order places the preserved content.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.commonxml.model.XPOIExtRoundtripObject;
import org.apache.poi.commonxml.model.XPOIStubObject;

public abstract class XmlPartWriter
  extends XmlWriter
{
  /**
   * Set once by the constructor and read by subclasses to reach the round-trip store and workbook
   * objects.
   */
  protected WorkbookCallback workbook;
  
  public XmlPartWriter(WorkbookCallback workbook)
  {
    this.workbook = workbook;
  }
  
  /**
   * Serializes a stub element and its children as DrawingML markup, each line
   * starting with the given indent.
   */
  protected final String writeElement(XPOIStubObject element, String indent)
  {
    // Holds the content taken from a "text" attribute. It is set only in the generic attribute
    // branch below.
    String text = null;
    if (element == null) {
      return "";
    }
    String prefix;
    // A hidden stub returns an empty string, which drops the element and its whole subtree.
    if (((element instanceof HiddenStubObject)) && (((HiddenStubObject)element).isHidden())) {
      return "";
    }
    // Only five namespaces are recognized: chart maps to c, main to a, relationships to r,
    // spreadsheetDrawing to xdr and diagram to dgm. An element in any other namespace is dropped
    // along with its children.
    String namespaceUri = element.getTagName().getNamespaceURI();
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
    if (element == null) {
      return "";
    }
    // Children receive the same indent as their parent, so nesting adds no extra indent.
    String xml = indent + "<" + prefix + ":" + element.getLocalName();
    if (element.getAttributes() != null)
    {
      String attributes = "";
      if (element.getTagName().equals(NamespaceConstants.CHART))
      {
        // A chart reference declares the chart namespace. If it has an id, r:id and xmlns:r are
        // prepended, giving r:id, xmlns:r, xmlns:c in that order. Other attributes are not
        // written.
        attributes = new StringBuilder().append(" xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\"").append(attributes).toString();
        String relationId = element.getAttribute("id");
        if (relationId != null)
        {
          attributes = " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"" + attributes;
          attributes = " r:id=\"" + relationId + "\"" + attributes;
        }
      }
      else if (element.getTagName().equals(DrawingNamespaces.EMBED))
      {
        // Only the embed attribute is kept, written as r:embed with its own xmlns:r declaration.
        String relationId = element.getAttribute("embed");
        if (relationId != null)
        {
          attributes = " r:embed=\"" + relationId + "\"";
          attributes = attributes + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";
        }
      }
      else if (element.getTagName().equals(DrawingNamespaces.DIAGRAM))
      {
        // Every attribute of a diagram element is written with the r: prefix and unescaped, ahead
        // of the two namespace declarations.
        attributes = " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";
        attributes = attributes + " xmlns:dgm=\"http://schemas.openxmlformats.org/drawingml/2006/diagram\"";
        for (String attributeName : element.getAttributes().keySet()) {
          attributes = " r:" + attributeName + "=\"" + element.getAttribute(attributeName) + "\"" + attributes;
        }
      }
      else
      {
        attributes = "";
        for (String attributeName : element.getAttributes().keySet())
        {
          String value = XmlEscaper.escape(element.getAttribute(attributeName));
          // a "text" attribute becomes the element's content
          if (attributeName.equals("text")) {
            text = value;
          } else {
            // Each attribute is prepended, so the output reverses the map's iteration order. For
            // keys a then b, the result is b="..." a="...".
            attributes = " " + attributeName + "=\"" + value + "\"" + attributes;
          }
        }
      }
      xml = xml + attributes;
    }
    // When children exist, any text content is ignored. Text is used only for childless elements,
    // which would otherwise self-close.
    if (element.getChildCount() > 0)
    {
      xml = xml + ">";
      for (Iterator children = element.getChildren().iterator(); children.hasNext();)
      {
        XPOIStubObject child = (XPOIStubObject)children.next();
        // Children are serialized by the same rules, so an unrecognized child vanishes silently
        // while its siblings remain.
        xml = xml + writeElement(child, indent);
      }
      xml = xml + indent + "</" + prefix + ":" + element.getLocalName() + ">";
    }
    else if (text == null)
    {
      xml = xml + "/>";
    }
    else
    {
      xml = xml + ">" + text + "</" + prefix + ":" + element.getLocalName() + ">";
    }
    return xml;
  }
  
  protected final void writeParts(OutputStream out, QName name)
    throws IOException
  {
    writeParts(out, name, null);
  }
  
  /**
   * Writes, verbatim and as UTF-8, every round-trip fragment stored for name, scoped to
   * owner when it is non-null. A null list writes nothing. A failed write is thrown to
   * the caller, so it does not carry on.
   */
  protected final void writeParts(OutputStream out, QName name, XPOIStubObject owner)
    throws IOException
  {
    try
    {
      // A null owner asks the store for fragments that are not tied to any object. The fragments
      // are written in list order, each via the b() string encoded as UTF-8.
      List<XPOIExtRoundtripObject> objects = workbook.getRoundtripStore().getObjects(name, owner);
      if (objects != null)
      {
        Iterator<XPOIExtRoundtripObject> iterator = objects.iterator();
        while (iterator.hasNext())
        {
          XPOIExtRoundtripObject object = iterator.next();
          out.write(object.b().getBytes("UTF-8"));
        }
      }
    }
    catch (IOException e)
    {
      throw e;
    }
  }
}
