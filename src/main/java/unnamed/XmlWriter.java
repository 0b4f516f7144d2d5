package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** Writes one part of a document package as XML. */
public abstract class XmlWriter {

    /** Writes the part for an object of the document (a sheet, or nothing for workbook-wide parts). */
    public abstract void writeTo(Object object, OutputStream out) throws IOException;
}
