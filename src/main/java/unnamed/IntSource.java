package unnamed;

public abstract class IntSource {
    /**
     * Returns the current value of the source.
     */
    public abstract int getValue();
    
    /**
     * A shared instance whose value is always zero.
     */
    public static final IntSource NONE = new ZeroIntSource();
}
