package unnamed;

import java.lang.reflect.Array;

/**
 * Provides methods that return an array which contains no elements. The returned arrays are shared, so the reference returned
 * by the method should not be assigned to a permanent location such as an instance or static variable.
 */
public final class ArrayPool {

    /**
     * Rounds the size up to the next power of two minus the allocation overhead.
     */
    public static int roundUpSize (int newSize) {
        // Sizes above 2^31 - 12 come back unchanged. Example: 100 becomes 116 (128 - 12), 5
        // becomes 20, and zero or negative becomes 4.
        int newCapacity = newSize;
        final int MallocOverhead = 12;
        for (int i = 4; i < 32; ++i) {
            // At i = 31 the shift is negative, and subtracting 12 wraps to 2147483636.
            int temp = (1 << i) - MallocOverhead;
            if (newSize <= temp) {
                newCapacity = temp;
                break;
            }
        }
        return newCapacity;
    }
    
    private static Object[] EMPTY_ARRAY = new Object[0];

    static private final int ARRAY_CACHE_SIZE = 73;
    static private Object[] arrayCache = new Object[ARRAY_CACHE_SIZE];
    
    /**
     * Return an array with no elements. The array is shared and must not be assigned to a persistent variable.
     * 
     * @param clazz
     *            Class of the array element type.
     * @return An array whose length is guaranteed to be zero.
     */
    static public Object[] getArray (Class clazz) {
        if (clazz == Object.class) {
            return EMPTY_ARRAY;
        }
        // The division happens before the mask, and the mask keeps the index non-negative. Each
        // slot holds one class at a time, so colliding classes replace each other's array.
        int i = (System.identityHashCode(clazz) / 8 & 0x7fffffff) % ARRAY_CACHE_SIZE;
        Object[] result = (Object[])arrayCache[i];
        if (result == null || result.getClass().getComponentType() != clazz) {
            result = (Object[])Array.newInstance(clazz, 0);
            arrayCache[i] = result;
        }
        return result;
    }
    
    public static int roundUpHalfSize (int newSize) {
        // Example: 50 doubles to 100, rounds to 116, then halves to 58.
        newSize = roundUpSize(2 * newSize) / 2;
        return newSize;
    }
    
    public static int roundUpQuarterSize (int newSize) {
        newSize = roundUpSize(4 * newSize) / 4;
        return newSize;
    }
}
