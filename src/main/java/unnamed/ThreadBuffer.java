package unnamed;

/**
 * One 16 KB scratch buffer per thread, for converting characters to bytes and back.
 */
public class ThreadBuffer extends ThreadLocal {

    @Override
    protected Object initialValue() {
        return new byte[16 * 1024];
    }
}
