package unnamed;

import org.apache.poi.xwpf.model.XInternalObject;

/**
 * A run that can hold an internal object (a picture, a text box or a link).
 */
public interface RunElement {

    void setInternalObject(XInternalObject internalObject);
}
