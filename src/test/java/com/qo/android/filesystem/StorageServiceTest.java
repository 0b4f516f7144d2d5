/*
 * Tests StorageHelper as the application's start configures it. Once the Robolectric application
 * exists, the temp, prototype and dictionary folders are there, and binary streams, objects and
 * memory-cache entries can be stored. Each can then be read back by the address or key the store
 * call returned.
 */
package com.qo.android.filesystem;

import com.qo.android.utils.StoreKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The storage service the engines use, as the app's start (MxApplication) sets it up.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageServiceTest {

    @Test
    public void tempFoldersAndBinaryDataAreServed() throws Exception {
        // Called for its effect: it makes sure the application, whose start sets up StorageHelper,
        // exists before any helper call.
        RuntimeEnvironment.getApplication();
        assertTrue(new File(StorageHelper.getTempDir()).isDirectory());
        assertTrue(new File(StorageHelper.getPrototypesDir()).isDirectory());
        assertTrue(new File(StorageHelper.getDictionariesDir(true)).isDirectory());
        assertEquals("qo", StorageHelper.getActivityPrefix());

        // 20,000 bytes of value 7 are stored as a stream. The returned address is a path under the
        // temp folder beginning with the qo prefix, and its size reads back as 20,000.
        byte[] data = new byte[20000];
        Arrays.fill(data, (byte) 7);
        String address = StorageHelper.storeBinaryData(new ByteArrayInputStream(data));
        assertTrue(address.startsWith(StorageHelper.getTempDir() + "/qo"));
        assertEquals(20000, StorageHelper.getBinaryDataSize(address));
        InputStream in = StorageHelper.loadBinaryData(address);
        byte[] back = new byte[20000];
        int read = 0;
        // InputStream.read may return fewer bytes than asked, so the loop keeps reading until all
        // 20,000 are in.
        while (read < back.length) {
            read += in.read(back, read, back.length - read);
        }
        in.close();
        assertArrayEquals(data, back);
    }

    @Test
    public void objectsAreStoredAndLoadedBack() {
        RuntimeEnvironment.getApplication();
        ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
        StoreKey queued = StorageHelper.storeObject(list);
        // assertSame shows that storeObject keeps the very instance, not a copy.
        assertSame(list, StorageHelper.loadObject(queued.key));

        ArrayList<String> other = new ArrayList<String>(Arrays.asList("c"));
        // storeDataByKeyForce gives a positive address, and the object loads back equal but as a
        // distinct copy.
        StoreKey stored = StorageHelper.storeDataByKeyForce(other);
        assertTrue(stored.address > 0);
        Object loaded = StorageHelper.loadObject(stored.key);
        assertEquals(other, loaded);
        assertNotSame(other, loaded);

        char[] chars = "text".toCharArray();
        // The int key returned for the chars brings back an equal array; the next line does the
        // same round trip for a String.
        int key = StorageHelper.storeInMemoryCache(chars, 4, 0);
        assertArrayEquals(chars, StorageHelper.loadCharsFromMemoryCache(key));
        assertEquals("words", StorageHelper.loadStringFromMemoryCache(StorageHelper.storeInMemoryCache("words")));
        byte[] buffer = new byte[10];
        int bytesKey = StorageHelper.storeInMemoryCache(new byte[] { 1, 2, 3 }, 3, 0);
        // Loading into buffer at offset 5 copies the three bytes to indexes 5 to 7 and returns the
        // count 3. So buffer[7] holds the last byte, 3.
        assertEquals(3, StorageHelper.loadBytesFromMemoryCache(bytesKey, buffer, 5));
        assertEquals(3, buffer[7]);
    }

    @Test
    public void objectsWithEqualHashCodesKeepTheirOwnKeys() {
        RuntimeEnvironment.getApplication();
        // "Aa" and "BB" share the hash code 2112 (65·31+97 and 66·31+66). Storing the second must
        // not replace the first's entry.
        StoreKey first = StorageHelper.storeObject("Aa");
        StorageHelper.storeObject("BB");
        assertEquals("Aa", StorageHelper.loadObject(first.key));
    }
}
