/*
 * Keeps byte arrays in a HashMap under int handles that count up from 1. Their total length is
 * checked against a capacity, which for the shared instance is an eighth of the JVM's maximum
 * memory. Each store method turns its value into bytes and goes through store, and each load
 * method goes through block. Both are synchronized, so the handle counter and the used total stay
 * consistent across threads. Unknown handles load as null, and clear is the only method that
 * removes blocks.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The in-memory part of StorageHelper's store: byte blocks kept under int handles, up to a
 * capacity. A store that does not fit, or that comes while storing is disabled, gives -1.
 */
public class MemoryStorage {

    private static final MemoryStorage INSTANCE = new MemoryStorage(Runtime.getRuntime().maxMemory() / 8);

    private final HashMap<Integer, byte[]> blocks = new HashMap<Integer, byte[]>();
    private final long capacity;
    private long used;
    private int nextHandle = 1;
    /**
     * This is a nesting count. Each startDisableStore needs its own endDisableStore before storing
     * works again, and extra ends stop at 0.
     */
    private int disableDepth;

    MemoryStorage(long capacity) {
        this.capacity = capacity;
    }

    public static MemoryStorage getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        blocks.clear();
        used = 0;
    }

    public synchronized void startDisableStore() {
        disableDepth++;
    }

    public synchronized void endDisableStore() {
        if (disableDepth > 0) {
            disableDepth--;
        }
    }

    public synchronized int sizeOf(int handle) {
        byte[] block = blocks.get(handle);
        return block == null ? -1 : block.length;
    }

    private synchronized int store(byte[] block) {
        // For example, with capacity 100 and used 90, a 20-byte block gives 110, which is more
        // than 100. The call returns -1 and used stays the same.
        if (disableDepth > 0 || used + block.length > capacity) {
            return -1;
        }
        // Handles are never reused, not even after clear, so an old handle cannot point at a newer
        // block.
        int handle = nextHandle++;
        blocks.put(handle, block);
        used += block.length;
        return handle;
    }

    private synchronized byte[] block(int handle) {
        return blocks.get(handle);
    }

    public int storeBytes(byte[] buffer, int size, int position) {
        byte[] block = new byte[size];
        // The block is a copy of size bytes starting at position. If position + size goes past the
        // buffer's end, arraycopy throws.
        System.arraycopy(buffer, position, block, 0, size);
        return store(block);
    }

    public byte[] loadBytes(int handle, byte[] buffer, int position) {
        byte[] block = block(handle);
        if (block == null) {
            return null;
        }
        // The whole block is written, so the buffer needs room for sizeOf(handle) bytes from
        // position on.
        System.arraycopy(block, 0, buffer, position, block.length);
        return buffer;
    }

    public int storeString(String string) {
        return store(string.getBytes(StandardCharsets.UTF_8));
    }

    public String loadString(int handle, byte[] scratch) {
        byte[] block = block(handle);
        return block == null ? null : new String(block, StandardCharsets.UTF_8);
    }

    public int storeChars(char[] buffer, int size, int position, byte[] scratch) {
        // Each char takes two bytes in ByteBuffer's default big-endian order, so 3 chars make a
        // 6-byte block. loadChars halves the length to get them back.
        ByteBuffer bytes = ByteBuffer.allocate(size * 2);
        bytes.asCharBuffer().put(buffer, position, size);
        return store(bytes.array());
    }

    public char[] loadChars(int handle, byte[] scratch) {
        byte[] block = block(handle);
        if (block == null) {
            return null;
        }
        char[] chars = new char[block.length / 2];
        ByteBuffer.wrap(block).asCharBuffer().get(chars);
        return chars;
    }

    public int storeObject(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            // A value that cannot be serialized gives -1, the same as a store that does not fit.
            return store(bytes.toByteArray());
        } catch (IOException e) {
            return -1;
        }
    }

    public Serializable loadObject(int handle) {
        byte[] block = block(handle);
        if (block == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(block));
            // Damaged bytes or a class that is missing when reading give null, the same as an
            // unknown handle.
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
