package unnamed;

import org.apache.poi.xwpf.usermodel.XCharacterProperties;

/**
 * A run of text with one set of character properties.
 */
public interface TextRun {

    XCharacterProperties getCharacterProperties();
}
