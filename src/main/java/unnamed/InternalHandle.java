package unnamed;

import java.io.Serializable;

/**
 * What a run's internal object points at: a picture (its package part), a text box, or a link
 * inside the document (a bookmark name).
 */
public class InternalHandle implements Serializable {

    public static final int PICTURE = 0;
    public static final int TEXT_BOX = 1;
    public static final int LINK = 2;

    public final int kind;
    public final String target;
    public final transient Object content;

    public InternalHandle(int kind, String target, Object content) {
        this.kind = kind;
        this.target = target;
        this.content = content;
    }
}
