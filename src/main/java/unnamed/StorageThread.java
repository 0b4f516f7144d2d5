/*
 * A daemon worker that takes keys off the end of StorageHelper.storageFIFO and stores each one's
 * object from tempObjectsStore. It sleeps IDLE_WAIT ms whenever it finds nothing, and runs until
 * it is interrupted.
 */
package unnamed;

import com.qo.android.filesystem.StorageHelper;

import java.io.Serializable;

/**
 * Background store: takes the keys that StorageHelper.storeObjectByKey queues, oldest first, and
 * stores their objects through StorageHelper.storeObjectInternal.
 */
public class StorageThread extends Thread {

    private static final long IDLE_WAIT = 50;

    public StorageThread() {
        super("StorageThread");
        setDaemon(true);
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            Serializable object = null;
            Object key = null;
            // The key is taken and its object looked up under one lock on the queue; the store
            // itself runs outside that lock.
            synchronized (StorageHelper.storageFIFO) {
                if (!StorageHelper.storageFIFO.isEmpty()) {
                    key = StorageHelper.storageFIFO.removeLast();
                    object = (Serializable) StorageHelper.tempObjectsStore.get(key);
                }
            }
            // After storing an object it loops again at once, without sleeping; a key with no
            // object is dropped.
            if (object != null) {
                StorageHelper.storeObjectInternal((Integer) key, object);
                continue;
            }
            try {
                Thread.sleep(IDLE_WAIT);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
