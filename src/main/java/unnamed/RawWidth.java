package unnamed;

/**
 * A width as the binary .doc format stores it: a value and a type (0 nil, 1 auto, 2 pct, 3 dxa).
 */
public class RawWidth {

    public short value;
    public int type;
}
