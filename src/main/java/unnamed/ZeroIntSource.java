/*
 * An IntSource whose value is always 0; IntSource.NONE is an instance of it.
 */
package unnamed;

final class ZeroIntSource extends IntSource {
    
    /**
     * @see unnamed.IntSource#getValue()
     */
    public final int getValue() {
        return 0;
    }
}
