/*
 * Reads a PDF form's XFA entry into named packets and writes the form's XFA data back when the PDF
 * is saved. The constructor fills the shared packets map from the entry. The entry is either an
 * array of name and stream pairs or one whole XDP stream, and every later lookup reads the map by
 * name. On write, a missing datasets packet is built from the template packet and the field
 * values, while an existing one is parsed, updated and re-emitted under its own object reference.
 * Both paths parse the header, body and footer packets concatenated into one XML document, then
 * write the deflated datasets as a PDF stream object. makeXfaNames uses the same concatenation to
 * collect dotted element paths, and every header lookup records whether preamble and postamble
 * packets were found.
 */
package com.qo.android.am.pdflib.cpdf;

import android.util.Pair;

import com.qo.android.am.pdflib.cpdf.ParseObject.*;

import com.qo.android.am.pdflib.pdf.MemStream;
import com.qo.android.am.pdflib.pdf.PDFArray;
import com.qo.android.am.pdflib.pdf.PDFDict;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.pdf.PDFStream;
import com.qo.android.am.pdflib.pdf.PDFString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XfaForm
{
    /**
     * Builds the packet map from the form's XFA entry; an entry that is neither an array nor a
     * stream leaves the map empty.
     */
    public XfaForm(PdfForm pdfForm, Object xfaEntry)
    {
        this.pdfForm = pdfForm;

        this.packets = new LinkedHashMap();

        if (xfaEntry instanceof PDFArray)
        {
            PDFArray parts = (PDFArray) xfaEntry;

            // Entries are read as name/value pairs, so an odd trailing entry is ignored: a 7-entry
            // array yields 3 packets from indexes 0 to 5.
            for (int i = 0; i < parts.getLength() / 2; ++i)
            {
                String partName = null;

                Object oobj = parts.get(i * 2);

                // A name that is neither String nor PDFString stays null, and a packet found for
                // it is stored under a null key.
                if (oobj instanceof String)
                {
                    partName = (String) oobj;
                }
                else if (oobj instanceof PDFString)
                {
                    partName = ((PDFString) oobj).getString();
                }

                // only packets stored as indirect stream objects are kept
                oobj = parts.getNF(i * 2 + 1);

                if (oobj instanceof PDFRef)
                {
                    // get resolves the reference, while getNF above returned the raw reference
                    // that is kept as the packet's streamRef.
                    Object obj = parts.get(i * 2 + 1);

                    if (obj instanceof PDFStream)
                    {
                        ParseString parseName = new ParseString(partName);
                        ParseStream parseStream = (ParseStream) ParseObject.createObject(obj);
                        ParseIndirect parseIndirect = new ParseIndirect(oobj);

                        // A repeated name replaces the earlier packet but keeps its first position
                        // in the map.
                        packets.put(partName, new XfaPacket(parseName, parseStream, parseIndirect));
                    }
                }
            }
        }
        else if (xfaEntry instanceof PDFStream)
        {
            // Any parse or serialization failure is swallowed, leaving the map holding only the
            // packets added before it.
            try
            {
                ParseStream parseStream = (ParseStream) ParseObject.createObject(xfaEntry);

                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                db.setEntityResolver(NO_EXTERNAL_ENTITIES);
                Document doc = db.parse(new ByteArrayInputStream(parseStream.getData()));

                Element root = doc.getDocumentElement();
                NodeList nodes = root.getChildNodes();

                // Each child element of the root becomes its own packet, keyed by its qualified
                // tag name including any prefix, such as xfa:datasets.
                for (int subn = 0; subn < nodes.getLength(); ++subn)
                {
                    Node node = nodes.item(subn);

                    if (node instanceof Element)
                    {
                        Element element = (Element) node;
                        String partName = element.getTagName();

                        if (partName != null && partName.length() > 0)
                        {
                            ParseString parseName = new ParseString(partName);

                            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                            // The element and its subtree are re-serialized on their own, without
                            // an XML declaration, to serve as the packet's data.
                            writeNodeXml(element, bytesOut);

                            PDFDict dict = new PDFDict(null);
                            byte[] bs = bytesOut.toByteArray();
                            dict.put("/Length", new Integer(bs.length));

                            MemStream memStream = new MemStream(bs, 0, bs.length, dict);
                            parseStream = new ParseStream(memStream);

                            // These packets have no indirect reference, so getPacketRef returns
                            // null for them.
                            packets.put(partName, new XfaPacket(parseName, parseStream, null));
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Locates the header, datasets and footer packets and parses their bytes, joined in that
     * order, as one XML document; it throws when any of the three is missing. Only the joined
     * bytes are parsed, so the header must open the root element and the footer must close it.
     */
    private XfaDocument assembleDatasetDocument()
            throws Exception
    {
        XfaDocument xfaDoc = new XfaDocument(this);

        // Reset first so that a failed lookup leaves the flag false rather than a value from an
        // earlier call.
        renameHeaderFooter = false;

        // look for XFA packet named preamble; if it is not found, then look for
        // one named xdp:xdp
        xfaDoc.header = findPacketNamed("preamble");

        if (xfaDoc.header != null)
        {
            xfaDoc.footer = findPacketNamed("postamble");

            if (xfaDoc.footer != null)
            {
                // The flag is set only when both preamble and postamble exist; the xdp:xdp branch
                // below never sets it.
                renameHeaderFooter = true;
            }
        }
        else
        {
            xfaDoc.header = findPacketNamed("xdp:xdp");

            if (xfaDoc.header != null)
            {
                // The footer packet's key is the closing root tag itself.
                xfaDoc.footer = findPacketNamed("</xdp:xdp>");
            }
        }

        if (xfaDoc.header == null || xfaDoc.footer == null)
        {
            throw new Exception("no XDP header or footer");
        }

        // locate the XFA packet named datasets
        xfaDoc.dataset = findPacketNamed("datasets");

        if (xfaDoc.dataset == null)
        {
            throw new Exception("no XDP datasets");
        }

        // parse the header, dataset, and footer
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        db.setEntityResolver(NO_EXTERNAL_ENTITIES);
        Vector inputs = new Vector();
        inputs.add(new ByteArrayInputStream(xfaDoc.header.stream.streamData));
        inputs.add(new ByteArrayInputStream(xfaDoc.dataset.stream.streamData));
        inputs.add(new ByteArrayInputStream(xfaDoc.footer.stream.streamData));
        // SequenceInputStream reads the three buffers back to back, so the parser sees them as a
        // single stream.
        xfaDoc.doc = db.parse(new SequenceInputStream(inputs.elements()));

        return xfaDoc;
    }

    /**
     * Walks the template document and creates corresponding instance document
     * elements.
     */
    private static void createDataFromTemplate(Document dataDoc, Element dataNode, Element templateNode)
    {
        NodeList nodes = templateNode.getChildNodes();

        for (int n = 0; n < nodes.getLength(); ++n)
        {
            Node node = nodes.item(n);

            if (node instanceof Element)
            {
                Element element = (Element) node;
                String tagName = element.getTagName();

                // Only field and subform elements produce data; other elements, and everything
                // nested inside them, are skipped.
                if (tagName.equals("field") || tagName.equals("subform"))
                {
                    String nodeName = element.getAttribute("name");
                    Element newNode = null;

                    // getAttribute yields an empty string for a missing attribute, so an unnamed
                    // element takes the else branch and adds no element of its own.
                    if (nodeName != null && nodeName.length() > 0)
                    {
                        newNode = dataDoc.createElement(nodeName);
                        dataNode.appendChild(newNode);
                    }
                    else
                    {
                        // The children of an unnamed subform are attached to the current data node
                        // instead. Example: subform form1 holding field a and an unnamed subform
                        // with field b gives data element form1 with children a and b.
                        newNode = dataNode;
                    }

                    // Fields are leaves; only subforms are walked further.
                    if (tagName.equals("subform"))
                    {
                        createDataFromTemplate(dataDoc, newNode, element);
                    }
                }
            }
        }
    }

    /**
     * Builds a datasets packet from the template and writes it as a new stream object numbered by
     * streamRef. Header, template and footer are parsed together, and an empty
     * xfa:datasets/xfa:data pair is appended to the root. That pair is filled with one element per
     * named template field or subform and then given the field values, before only the datasets
     * node is serialized.
     */
    private void createDataset(DataOutputStream writer, List fieldMap, PDFRef streamRef)
    {

        try
        {
            renameHeaderFooter = false;

            // look for XFA packet named preamble; if it is not found, then look
            // for one named xdp:xdp
            XfaPacket header = findPacketNamed("preamble");

            XfaPacket footer = null;

            if (header != null)
            {
                footer = findPacketNamed("postamble");

                if (footer != null)
                {
                    renameHeaderFooter = true;
                }
            }
            else
            {
                header = findPacketNamed("xdp:xdp");

                if (header != null)
                {
                    footer = findPacketNamed("</xdp:xdp>");
                }
            }

            if (header == null || footer == null)
            {
                throw new Exception("no XDP header or footer");
            }

            // locate the XFA packet named template
            XfaPacket template = findPacketNamed("template");

            if (template == null)
            {
                throw new Exception("no XDP template");
            }

            // parse the header, template, and footer
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Vector inputs = new Vector();
            inputs.add(new ByteArrayInputStream(header.stream.streamData));
            inputs.add(new ByteArrayInputStream(template.stream.streamData));
            inputs.add(new ByteArrayInputStream(footer.stream.streamData));
            Document doc = db.parse(new SequenceInputStream(inputs.elements()));

            // get the template node
            Element root = doc.getDocumentElement();
            // getElementsByTagName matches the qualified name, so only the first element literally
            // named template, at any depth in document order, is used.
            NodeList tmplNodes = root.getElementsByTagName("template");
            Element tmplRoot = null;

            if (tmplNodes != null && tmplNodes.getLength() > 0)
            {
                tmplRoot = (Element) tmplNodes.item(0);
            }

            if (tmplRoot == null)
            {
                throw new Exception("did not find XDB template");
            }

            // create the node for the dataset
            Node datasetNode;
            // The datasets element carries the XFA data namespace, while xfa:data below is created
            // without one.
            datasetNode = doc.createElementNS("http://www.xfa.org/schema/xfa-data/1.0/", "xfa:datasets");

            root.appendChild(datasetNode);

            Element data = doc.createElement("xfa:data");

            datasetNode.appendChild(data);

            // create data instances for variable members of the template
            createDataFromTemplate(doc, data, tmplRoot);

            // update the field values
            updateFieldValues(doc, data, fieldMap);

            // serialize the dataset
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Only the datasets subtree is serialized; the parsed header, template and footer are
            // not written.
            writeNodeXml(datasetNode, baos);

            // The XML is deflated, matching the /FlateDecode filter and the compressed length
            // declared below.
            byte[] streamData = PdfUtils.deflate(baos.toByteArray());

            // create a stream object for the dataset
            ParseStream parseStream = new ParseStream(null);
            parseStream.streamMap.setValue("/Length", new ParseInteger(streamData.length));
            parseStream.streamMap.setValue("/Filter", new ParseName("/FlateDecode"));
            parseStream.streamData = streamData;

            // write the dataset stream object at the correct point in the file
            EncryptionContext ec = new EncryptionContext(pdfForm.getAcroFormDict().getXRef(), streamRef.getNum(), streamRef.getGen());
            ParseIndirect pi = new ParseIndirect(streamRef);
            // Emits the stream into writer as the indirect object identified by streamRef.
            pi.writePdfDefine(writer, ec, parseStream);
        }
        catch (Throwable e)
        {
            // Any failure, checked or not, leaves as the original throwable through rethrow, since
            // this method declares no checked exceptions.
            throw rethrow(e);
        }
    }

    /**
     * Removes any array index specification from the given name.
     * 
     * @param name
     *            the given name
     * @return the name, minus any array index specification
     */
    private static String extractBasename(String name)
    {
        // first, get the component after the last separator
        String[] parts = name.split("\\.");

        // Example: form1.sub.name[2] splits into three parts and keeps name[2].
        if (parts.length > 1)
        {
            name = parts[parts.length - 1];
        }

        // then, strip off any array information
        final Pattern p = Pattern.compile("(.+)\\[[0-9]+\\]$");
        final Matcher m = p.matcher(name);

        // The pattern needs at least one character before a numeric bracket at the end: name[2]
        // becomes name, while name[x] and a bare [3] are returned unchanged.
        return m.matches() ? m.group(1) : name;
    }

    /**
     * Recursively walks the XML tree and fills map with nodes and names.
     * 
     * @param parent
     *            the parent node whose subtree should be mapped
     * @param prefix
     *            the prefix that maps XDP elements to system node names; this
     *            is prepended to element names to form the map key
     * @param nodeMap
     *            map from names to nodes, which will be updated from the
     *            subtree
     */
    private static void fillNodeMap(Node parent, String prefix, Map nodeMap)
    {
        // A null parent adds nothing.
        if (parent != null)
        {
            NodeList nl = parent.getChildNodes();

            for (int i = 0; i < nl.getLength(); i++)
            {
                Node node = nl.item(i);

                if (node instanceof Element)
                {
                    // Keys are dotted paths of tag names below the starting node; the starting
                    // node itself is not part of any key.
                    StringBuffer myName = new StringBuffer();
                    myName.append(prefix);

                    if (myName.toString().length() > 0)
                    {
                        myName.append(".");
                    }

                    myName.append(((Element) node).getTagName());

                    // Lists keep document order. For data holding form1 with two a children,
                    // form1.a maps to both a elements, the first one first, and updateFieldValues
                    // indexes into this order.
                    List nodeList = (List) nodeMap.get(myName.toString());

                    if (nodeList == null)
                    {
                        nodeList = new ArrayList();
                        nodeMap.put(myName.toString(), nodeList);
                    }

                    nodeList.add(node);

                    fillNodeMap(node, myName.toString(), nodeMap);
                }
            }
        }
    }

    /**
     * Walks down through first child elements, descending at most maxDepth - 1
     * levels, and returns the first child element of the first visited element
     * whose own tag name equals the given name.
     * 
     * @param node
     *            the element where the search starts
     * @param tagName
     *            the target tag name
     * @param maxDepth
     *            the number of levels that may be visited
     * @return the first child element of the matching element, else null
     */
    private static Element findChildElementNamed(Element node, String tagName, int maxDepth)
    {
        searchLevel:
        while (true)
        {
            NodeList nodes = node.getChildNodes();

            for (int n = 0; n < nodes.getLength(); ++n)
            {
                Node subnode = nodes.item(n);

                if (subnode instanceof Element)
                {
                    Element element = (Element) subnode;
                    String name = node.getTagName();

                    if (name != null && name.equals(tagName))
                    {
                        return element;
                    }

                    if (maxDepth > 1)
                    {
                        --maxDepth;
                        node = element;
                        continue searchLevel;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Walks the tree searching for the node with an attribute with the given
     * name. Returns the first matching node found.
     * 
     * @param node
     *            the parent node whose children should be examined
     * @param fieldName
     *            name of the chosen attribute
     * @return the first node found with the attribute of the given name, else
     *         null
     */
    private static Node findElementWithFieldAttr(Node node, String fieldName)
    {
        // Depth-first pre-order: the node itself is tested before its children, and the first
        // child subtree holding a match wins.
        Node result = node;

        // Only elements report attributes, so the cast is reached only for elements; a
        // non-matching node without children yields null.
        if (!(result.hasAttributes() && ((Element) result).hasAttribute(fieldName)))
        {
            if (result.hasChildNodes())
            {
                NodeList nl = result.getChildNodes();

                // Reset so that a node whose children all fail returns null rather than itself.
                result = null;

                // we recurse here to search for attributes on child nodes
                for (int i = 0; i < nl.getLength(); i++)
                {
                    Node child = nl.item(i);

                    result = findElementWithFieldAttr(child, fieldName);

                    if (result != null)
                    {
                        break;
                    }
                }
            }
            else
            {
                result = null;
            }
        }

        return result;
    }

    /**
     * Exact, case-sensitive lookup in the map filled by the constructor; unknown names give null.
     */
    private XfaPacket findPacketNamed(String name)
    {
        return (XfaPacket)packets.get(name);
    }

    private static int getFieldIndex(PdfField pdfField)
    {
        // Splitting on either bracket turns a[2] into a and 2, because the trailing empty part is
        // dropped, giving index 2. A name without brackets, or with text after the closing
        // bracket, gives 0.
        String[] parts = pdfField.getPartialName().split("\\[|\\]");

        if (parts.length == 2)
        {
            // Non-numeric bracket content makes Integer.valueOf throw NumberFormatException.
            return Integer.valueOf(parts[1]).intValue();
        }

        return 0;
    }

    private static PDFStream makeFakeXmlStream(PDFArray xfaArray) throws IOException, ParserConfigurationException
    {
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Vector inputs = new Vector();

        for (int i = 0; i < xfaArray.getLength() / 2; ++i)
        {
            String partName = null;

            Object oobj = xfaArray.get(i * 2);

            if (oobj instanceof String)
            {
                partName = (String) oobj;
            }
            else if (oobj instanceof PDFString)
            {
                partName = ((PDFString) oobj).getString();
            }

            oobj = xfaArray.getNF(i * 2 + 1);

            if (oobj instanceof PDFRef)
            {
                Object obj = xfaArray.get(i * 2 + 1);

                if (obj instanceof PDFStream)
                {
                    ParseString parseName = new ParseString(partName);
                    ParseStream parseStream = (ParseStream) ParseObject.createObject(obj);
                    ParseIndirect parseIndirect = new ParseIndirect(oobj);

                    inputs.add(new ByteArrayInputStream(parseStream.streamData));
                }
            }
        }

        InputStream is = new SequenceInputStream(inputs.elements());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;

        while ((len = is.read(buf, 0, buf.length)) > 0)
        {
            baos.write(buf, 0, len);
        }

        PDFDict dict = new PDFDict(null);
        byte[] bs = baos.toByteArray();
        dict.put("/Length", new Integer(bs.length));

        return new MemStream(bs, 0, bs.length, dict);
    }

    /**
     * Updates the existing datasets packet with the field values and writes it under that packet's
     * own object number and generation.
     */
    private void rewriteDataset(DataOutputStream writer, List fieldMap)
    {
        try
        {
            renameHeaderFooter = false;

            // look for XFA packet named preamble; if it is not found, then look
            // for one named xdp:xdp
            XfaPacket header = findPacketNamed("preamble");

            XfaPacket footer = null;

            if (header != null)
            {
                footer = findPacketNamed("postamble");

                if (footer != null)
                {
                    renameHeaderFooter = true;
                }
            }
            else
            {
                header = findPacketNamed("xdp:xdp");

                if (header != null)
                {
                    footer = findPacketNamed("</xdp:xdp>");
                }
            }

            if (header == null || footer == null)
            {
                throw new Exception("no XDP header or footer");
            }

            // locate the XFA packet named datasets
            XfaPacket datasets = findPacketNamed("datasets");

            if (datasets == null)
            {
                throw new Exception("no XDP datasets");
            }

            // parse the header, datasets, and footer
            try
            {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                db.setEntityResolver(NO_EXTERNAL_ENTITIES);
                Vector inputs = new Vector();
                inputs.add(new ByteArrayInputStream(header.stream.streamData));
                inputs.add(new ByteArrayInputStream(datasets.stream.streamData));
                inputs.add(new ByteArrayInputStream(footer.stream.streamData));
                Document doc = db.parse(new SequenceInputStream(inputs.elements()));

                // get the datasets node
                Element root = doc.getDocumentElement();
                // The qualified name must match exactly, so a datasets element with another prefix
                // is not found.
                NodeList dataNodes = root.getElementsByTagName("xfa:datasets");
                Element dataRoot = null;

                if (dataNodes != null && dataNodes.getLength() > 0)
                {
                    dataRoot = (Element) dataNodes.item(0);

                    // Only the first xfa:data below the datasets element is updated; if there is
                    // none, the datasets are still serialized without changes.
                    NodeList dataElementNodes = dataRoot.getElementsByTagName("xfa:data");
                    Element data = null;

                    if (dataElementNodes != null && dataElementNodes.getLength() > 0)
                    {
                        data = (Element) dataElementNodes.item(0);

                        if (data != null)
                        {
                            updateFieldValues(doc, data, fieldMap);
                        }
                    }
                }

                // Thrown only when no datasets element exists; a missing data element is not an
                // error.
                if (dataRoot == null)
                {
                    throw new Exception("did not find XDP datasets");
                }

                // serialize the datasets
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // As in createDataset, only the datasets subtree is re-emitted and deflated.
                writeNodeXml(dataRoot, baos);

                byte[] streamData = PdfUtils.deflate(baos.toByteArray());

                // determine the correct ref number
                EncryptionContext ec = new EncryptionContext(pdfForm.getAcroFormDict().getXRef(), datasets.streamRef.getNum(), datasets.streamRef.getGen());

                // create a stream object for the dataset
                ParseStream parseStream = new ParseStream(null);
                parseStream.streamMap.setValue("/Length", new ParseInteger(streamData.length));
                parseStream.streamMap.setValue("/Filter", new ParseName("/FlateDecode"));
                parseStream.streamData = streamData;

                // write the dataset stream object at the correct point in the
                // file
                datasets.streamRef.writePdfDefine(writer, ec, parseStream);
            }
            catch (Exception e)
            {
                throw e;
            }
        }
        catch (Throwable e)
        {
            // Any failure leaves as the original throwable through rethrow.
            throw rethrow(e);
        }
    }

    /**
     * Pairs each field's fully qualified name with the field.
     * 
     * @param fields
     *            all fields to be translated
     * @return list of (name, field) pairs
     */
    private static List translateFieldNames(Iterable fields)
    {
        // Order follows the iterable and duplicates are kept. Each element must be a PdfField, or
        // the cast throws ClassCastException; each pair holds the name first and the field second,
        // as updateFieldValues reads them.
        List fieldMap = new ArrayList();

        for (Iterator it = fields.iterator(); it.hasNext();)
        {
            final PdfField pdfField = (PdfField) it.next();
            String translatedName = pdfField.fullyQualifiedName();

            fieldMap.add(new Pair(translatedName, pdfField));
        }

        return fieldMap;
    }

    /**
     * Pushes each field's value into the data tree, trying three targets in turn: the element at
     * the field's dotted path, then a unique element with the field's base name, then the first
     * element carrying an attribute named like the field.
     */
    private static void updateFieldValues(Document doc, Element data, List fieldMap)
    {
        Map nodeMap = new HashMap();
        // Paths are built relative to data, so a field named form1.a matches data's child form1
        // and that element's child a.
        fillNodeMap(data, "", nodeMap);

        for (Iterator it = fieldMap.iterator(); it.hasNext();)
        {
            final Pair entry = (Pair) it.next();

            List nodeList = (List) nodeMap.get(entry.first);
            Node node = null;

            if (nodeList != null)
            {
                if (nodeList.size() == 1)
                {
                    node = (Node) nodeList.get(0);
                }
                else
                {
                    // there was more than one field with this name; we need to
                    // discriminate between them by looking up the field index
                    int idx = getFieldIndex((PdfField)entry.second);

                    // An index past the end, such as a[3] with two matches, leaves node null and
                    // falls through to the base-name search.
                    if (idx < nodeList.size())
                    {
                        node = (Node) nodeList.get(idx);
                    }
                }
            }

            if (node == null)
            {
                // this may be a leaf node, in which case there will be no
                // entry in nodeMap for the field name; in this case, check to
                // see if XFA DOM has a unique element with the given base name
                // (stripping off any array index specifier)
                NodeList matches = data.getElementsByTagName(extractBasename((String) entry.first));

                // Zero matches or several matches for the base name give no node here.
                if (matches != null && matches.getLength() == 1)
                {
                    node = matches.item(0);
                }
            }

            if (node != null)
            {
                ((PdfField)entry.second).updateXfaNode(doc, node);
            }
            else
            {
                // try to look for attributes that match the field name
                Node attrMatch = findElementWithFieldAttr(data, (String) entry.first);

                // The attribute search starts at data itself and uses the whole dotted name as the
                // attribute name.
                if (attrMatch != null)
                {
                    ((PdfField)entry.second).updateXfaAttribute(doc, (Element) attrMatch, (String) entry.first);
                }
            }
        }
    }

    /**
     * Adds the dotted path of elem and of every element below it to sortedFieldNames. It also
     * counts how often each tag name occurs anywhere in the walk, not just among siblings.
     */
    private void walkFieldNames(Element elem, String parentName, Set sortedFieldNames, Map fieldSiblingCounts)
    {
        String elementName = elem.getTagName();
        String fieldName = null;

        if (elementName != null && elementName.length() > 0)
        {
            fieldName = (parentName.length() > 0) ? (parentName + "." + elementName) : elementName;
        }

        sortedFieldNames.add(fieldName);

        Integer sibCountInt = (Integer) fieldSiblingCounts.get(elementName);
        int sibCount = (sibCountInt == null) ? 1 : sibCountInt.intValue() + 1;
        // The first occurrence stores 1, and each later one adds 1.
        fieldSiblingCounts.put(elementName, sibCount);

        NodeList nodes = elem.getChildNodes();

        for (int i = 0; i < nodes.getLength(); ++i)
        {
            Node node = nodes.item(i);

            if (node instanceof Element)
            {
                Element subElem = (Element) node;

                walkFieldNames(subElem, fieldName, sortedFieldNames, fieldSiblingCounts);
            }
        }
    }

    /**
     * Serializes node and its subtree as indented UTF-8 XML.
     */
    private static void writeNodeXml(Node node, OutputStream output) throws TransformerException
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        Properties outProps = new Properties();
        outProps.setProperty(OutputKeys.INDENT, "yes");
        outProps.setProperty(OutputKeys.METHOD, "xml");
        // No declaration is written, because the output is later parsed between header and footer
        // bytes, and an XML declaration may only appear at the start of a document.
        outProps.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        outProps.setProperty(OutputKeys.VERSION, "1.0");
        outProps.setProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperties(outProps);
        transformer.transform(new DOMSource(node), new StreamResult(output));
    }

    /**
     * Unwraps the packet's stored reference; gives null for unknown names and for packets built
     * from a single XDP stream.
     */
    public PDFRef getPacketRef(String name)
    {
        XfaPacket pkt = findPacketNamed(name);

        return (pkt == null || pkt.streamRef == null) ? null : (PDFRef)pkt.streamRef.getXpdfObj();
    }

    /**
     * Reflects the most recent header lookup, so it is false until write or makeXfaNames has run
     * one.
     */
    public boolean getRenameHeaderFooter()
    {
        return renameHeaderFooter;
    }

    /**
     * Fills allNames with the dotted path of the walked data element and of every element below
     * it. Fills uniqueNames with the tag names that occur exactly once in that whole subtree.
     * Example: data holding form1 with children a, b, a gives counts data 1, form1 1, a 2, b 1, so
     * uniqueNames gets data, form1 and b. Any failure, such as missing packets, is swallowed,
     * leaving both sets as filled so far.
     */
    void makeXfaNames(Set allNames, Set uniqueNames)
    {
        try
        {
            Map fieldSiblingCounts = new HashMap();
            XfaDocument xfaDoc = assembleDatasetDocument();
            Element datasets = findChildElementNamed(xfaDoc.doc.getDocumentElement(), "xfa:datasets", 2);

            if (datasets != null)
            {
                Element data = findChildElementNamed(datasets, "xfa:data", 1);

                if (data != null)
                {
                    walkFieldNames(data, "", allNames, fieldSiblingCounts);

                    Set<String> keys = fieldSiblingCounts.keySet();

                    for (String key : keys)
                    {
                        int count = (Integer) fieldSiblingCounts.get(key);

                        if (count == 1)
                        {
                            uniqueNames.add(key);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Chooses the path by whether a datasets packet exists. Without one, a new dataset is built
     * from the template using fields and written as object acroDestRef. With one, the existing
     * dataset is rewritten using fieldValues under its own reference. Both collections must hold
     * PdfField instances.
     */
    public void write(DataOutputStream writer, Iterable fields, List fieldValues, PDFRef acroDestRef)
    {
        XfaPacket datasets = findPacketNamed("datasets");

        if (datasets == null)
        {
            createDataset(writer, translateFieldNames(fields), acroDestRef);
        }
        else
        {
            rewriteDataset(writer, translateFieldNames(fieldValues));
        }
    }

    /**
     * Rethrows the given throwable unchanged, without wrapping checked
     * exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast is erased, so the original throwable propagates as it is. At call
        // sites written as throw rethrow(e), T is inferred as RuntimeException and the compiler
        // treats the call as ending the method.
        throw (T) thrown;
    }

    /** Resolves every external entity or DTD of a packet to nothing. */
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver()
    {
        public InputSource resolveEntity(String publicId, String systemId)
        {
            return new InputSource(new StringReader(""));
        }
    };

    /**
     * Packet name to XfaPacket, in the order the packets appear in the XFA entry; filled by the
     * constructor and read by every lookup.
     */
    private Map packets;

    /**
     * Used here only for the xref when building encryption contexts for written streams.
     */
    private PdfForm pdfForm;

    /**
     * True only when the latest header lookup found both preamble and postamble packets.
     */
    private boolean renameHeaderFooter;
}
