package com.qo.android.filesystem;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.lormelio.mx.engine.IOUtils;
import com.qo.android.utils.StoreKey;
import com.qo.logger.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedList;

import unnamed.CountingOutputStream;
import unnamed.ThreadBuffer;
import unnamed.MemoryStorage;
import unnamed.StorageThread;

/**
 * Utilites to support linux filesystem.
 */
public final class StorageHelper {
    private static final String CAN_T_STORE_TEMP_FILE_OUTPUT = "Can't store temp file output: ";
    private static final String HIDDEN_LORMELIO_DIR = "/.lormelio";

    /**
     * Default path to internal storage of lormelio
     */
    private static String intStorageBase = null;

    /**
     * Default path to external storage of lormelio
     */
    private static String extStorageBase = null;

    /**
     * Point is application configured to see any external scorages
     */
    private static boolean extStorageAvailable = true;

    /**
     * Default path for storing temporary space of application
     */
    private static String tempStoragePath = null;

    /**
     * Default path for storing clipboard temp files.
     */
    private static String qwclipStoragePath = null;

    /**
     * Prefix of file creation
     */
    private static String activityPrefix = null;

    /**
     * The application's cache folder.
     */
    private static File cacheDir = null;

    /**
     * Global flag to disable activation of cleanup methods before full
     * initialization.
     */
    private static boolean isInited = false;

    /**
     * Number for creating temp files for storing temp streams
     */
    private static int _recordNumber = 0;

    /**
     * Storage for memory
     */
    private static final MemoryStorage memoryStorage = MemoryStorage.getInstance();

    /**
     * Store the files that is save into memory
     */
    private static final Hashtable memoryFile = new Hashtable();;

    /**
     * Store the files that is save into sdcard
     */
    private static final Hashtable sdcardFiles = new Hashtable();;

    /**
     * Store the object with out serialization
     */
    public static final Hashtable tempObjectsStore = new Hashtable();

    /**
     * Regular FIFO for store unfreezed objects
     */
    public static final LinkedList storageFIFO = new LinkedList();

    /**
     * No Memory state
     */
    public static boolean memoryStorageFull = false;
    private static boolean sdcardStorageFull = false;
    private static int uniKey = 0;

    /**
     * If free memory less than this value, put into sdcard
     */
    public static final long USED_MEM_THRESHOLD = 3 * 1024 * 1024;

    private static final int REQUIRED_TEMP_SPACE = 100 * 1024 * 1024;
    private static final int THREAD_BUFFER_SIZE = 16 * 1024;

    /** Special nullvalue commant. -1 */
    public static final int MEMORY_OBJECT_ERROR = -1;

    /** Special nullvalue command to assign nullvalue for created memory object. */
    public static final int MEMORY_OBJECT_EMPTY = 0x03200001;

    /** No memory object is required for loading in memory storage. */
    public static final int MEMORY_OBJECT_NULL = 0x03200002;

    /**
     * Deamon module responsible on storage bytes in separate thread.
     */
    private static final StorageThread storageThread = new StorageThread();

    /**
     * Thread buffer for chars to bytes conversion and back.
     */
    private static final ThreadLocal threadBuffer = new ThreadBuffer();

    /**
     * Checks allowed permissions and simplyfies future checks by "extStorageAvailable" flag.
     * 
     * @param context
     *            An Application Context.
     */
    private static void checkExtStorageAvailable(Context context)
    {
        // This single check decides for the rest of the run whether the dictionary and external
        // temp paths may use external storage.
        extStorageAvailable = context
            .checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Performs cleanup for storage. Does nothing before initialization.
     */
    public static void cleanup()
    {
        // Before init the base paths are null, and concatenation would produce paths starting with
        // "null".
        if (isInited)
        {
            emptyDir(new File(intStorageBase + "/temp"));
            emptyDir(new File(extStorageBase + HIDDEN_LORMELIO_DIR + "/temp"));
            
            memoryStorage.clear();
    
            memoryFile.clear();
    
            sdcardFiles.clear();
    
            _recordNumber = 0;
        }
    }

    /**
     * Empties directory.
     * 
     * @param file
     *            directory to empty.
     * @return - true
     */
    private static boolean emptyDir(File file)
    {
        if (file != null)
        {
            if (file.isDirectory())
            {
                File subFiles[] = file.listFiles();
    
                if (null != subFiles)
                {
                    for (int i = 0; i < subFiles.length; i++)
                    {
                        if (subFiles[i].isDirectory())
                        {
                            // Subdirectories are emptied first because File.delete does not remove
                            // a non-empty directory. The top directory itself is kept.
                            emptyDir(subFiles[i]);
                        }
                        subFiles[i].delete();
                    }
                }
            }
        }
        // The result is always true, whether or not any delete succeeded.
        return true;
    }

    /**
     * Enable store in the memory cache. Disabling will be performed via recursive calls. Each new
     * call will increase recursive depth.
     */
    public static void endDisableStoreInMemoryCache()
    {
        memoryStorage.endDisableStore();
    }

    /**
     * Generates a new key for the memory storage, from the same counter as generateUnicalKey, so
     * no two stored objects share a key.
     * 
     * @param object
     *            memory object value
     * @return - StoreKey for later resaving the object's value
     */
    public static StoreKey generateObjectKey(Serializable object)
    {
        return generateUnicalKey();
    }

    /**
     * Generates real unicall key.
     * @return uniCall key;
     */
    public static StoreKey generateUnicalKey()
    {
        return new StoreKey(3000L, uniKey++);
    }

    /**
     * Returns static context prefix.
     * 
     * @return - Prefix of current activity
     */
    public static final String getActivityPrefix()
    {
        return activityPrefix;
    }

    /**
     * Returns binary data size.
     * 
     * @param address
     *            of binary data as is it returned from storeBinaryData().
     * @return - binary data size, or 0 if data is not found or error happens.
     */
    public static long getBinaryDataSize(String address)
    {
        long size = 0;

        if (isInited)
        {
            File file = new File(address);
            // File.length returns 0 for a missing file, so an unknown address gives 0.
            size = file.length();
        }
        return size;
    }

    /**
     * Get dictionaries dir in app substorage.
     * 
     * @param useInternal, forcefully use internal storage of the device.
     * @return - created or exists folder.
     */
    public static String getDictionariesDir(boolean useInternal) {
        String dictionariesDir;
        // Without write permission, internal storage is used even when useInternal is false.
        if (useInternal || !extStorageAvailable) {
            dictionariesDir = intStorageBase + "/dictionaries";
        } else {
            dictionariesDir = extStorageBase + HIDDEN_LORMELIO_DIR + "/dictionaries";
        }
        new File(dictionariesDir).mkdirs();
        return dictionariesDir;
    }

    /**
     * Get external temp dir in app substorage.
     * 
     * @return - created or exists folder for temp.
     */
    public static String getExternalTempDir()
    {
        if (!extStorageAvailable)
        {
            // Without write permission this is the general temp path, which is null before init.
            return tempStoragePath;
        }

        String dir = extStorageBase + HIDDEN_LORMELIO_DIR + "/temp";
        File file = new File(dir);
        file.mkdirs();
        file.mkdir();
        return dir;
    }

    /**
     * Retrieves persistent object from context.
     * 
     * @param object_key
     *            key of the object that used for store.
     * @param context
     *            - storage context - application context
     * @return - object or null if object not found(or not exists).
     */
    public static Object getPersistentInfo(String object_key, Context context)
    {
        Object object = null;
        InputStream fis = null;

        try
        {
            fis = context.openFileInput(object_key);

            BufferedInputStream bis = new BufferedInputStream(fis, 8096);

            ObjectInputStream ois = new ObjectInputStream(bis);

            // Any failure, including a missing file or an unknown class, ends in the catch and
            // returns null.
            object = ois.readObject();

            ois.close();
        }
        catch (Exception e)
        {
            // it is normal situation that Persistant info can be absent for some files,
            // just return error that indicate this.
            object = null;
        }
        finally
        {
            IOUtils.closeSilently(fis);
        }

        return object;
    }

    /**
     * Get the application's cache folder, for callers with no context at hand.
     * 
     * @return - the cache folder, or null before initialization.
     */
    public static File getCacheDir()
    {
        return cacheDir;
    }

    /**
     * Get path to prototypes directory.
     * 
     * @return - string path to folder.
     */
    public static String getPrototypesDir()
    {
        String folder = intStorageBase + "/prototypes";
        File path = new File(folder);
        // Only one level is created. The parent is the app files directory.
        path.mkdir();
        return folder;
    }

    /**
     * Get path for storing clipboard temp files.
     * 
     * @return - string path for storing clipboard temp files.
     */
    public static String getQwCilboardPath()
    {
        return qwclipStoragePath;
    }

    /**
     * Get path for storing temporary space of application.
     * 
     * @return - string path for storing temporary space of application.
     */
    public static String getTempDir()
    {
        return tempStoragePath;
    }

    /**
     * Gets temp directory path.
     * 
     * @param context
     *            Application context, not used.
     * @param external
     *            not used.
     * @return Temp path.
     */
    public static String getTempDir(Context context, boolean external)
    {
        return tempStoragePath;
    }

    /**
     * Initialize application context.
     * 
     * @param context
     *            Application context.
     * @param prefix
     *            The prefix for the application's designated folder.
     */
    public static void init(Context context, String prefix)
    {
    	init(context, prefix, false);
    }
    
	public static void init(Context context, String prefix, boolean startDaemonCleaner) {
		// Only the first init call does anything. A later call with another prefix or with
		// startDaemonCleaner true changes nothing, so the cleaner starts only from the call that
		// initializes.
		if (!isInited) {
			initWithoutDaemonStorageCleaner(context, prefix);

			if (startDaemonCleaner) {
				runDaemonStorageCleaner();
			}
		}
	}

    /**
     * Actual method to initialize application context.
     * 
     * @param context
     *            Application context
     * @param prefix
     *            The prefix for the application's designated folder.
     */
    private static void initWithoutDaemonStorageCleaner(Context context, String prefix)
    {
        if (!isInited)
        {
            checkExtStorageAvailable(context);
    
            intStorageBase = context.getFilesDir().getAbsolutePath();
            extStorageBase = android.os.Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
    
            // setup tmp dir
            long freeSpaceInInternal = 0;
            long freeSpaceInExternal = 0;
    
            StatFs ifstats = new StatFs(Environment.getDataDirectory().getAbsolutePath());
    
            // obtain the number of available (i.e. not used) bytes from the specified path
            freeSpaceInInternal = (long) ifstats.getAvailableBlocks() * ifstats.getBlockSize();
    
            boolean mediaMounted = isMedialMounted();
    
            if (mediaMounted)
            {
                StatFs esstats = new StatFs(extStorageBase);
                freeSpaceInExternal = (long) esstats.getAvailableBlocks() * esstats.getBlockSize();
            }
    
            // REQUIRED_TEMP_SPACE is 104,857,600 bytes. Internal storage is preferred. External
            // storage is chosen only with write permission, mounted media and enough space, and
            // otherwise internal storage is used anyway.
            if (freeSpaceInInternal > REQUIRED_TEMP_SPACE)
            {
                tempStoragePath = intStorageBase + "/temp";
            }
            else if (extStorageAvailable && mediaMounted && freeSpaceInExternal > REQUIRED_TEMP_SPACE)
            {
                tempStoragePath = extStorageBase + HIDDEN_LORMELIO_DIR + "/temp";
            }
            else
            {
                // store in internal, though there is not enough space
                tempStoragePath = intStorageBase + "/temp";
            }
            // The clipboard path is always on external storage, whatever the permission or mount
            // state.
            qwclipStoragePath = extStorageBase + HIDDEN_LORMELIO_DIR + "/qwclipboard";
            File fileTemp = new File(tempStoragePath);
            // mkdirs creates any missing parents. The following mkdir has no effect once mkdirs
            // has created the directory.
            fileTemp.mkdirs();
            fileTemp.mkdir();
    
            activityPrefix = prefix;
            cacheDir = context.getCacheDir();
    
            // This is set only after every path is assigned. Until then cleanup, the binary data
            // methods and the pid methods return defaults without touching files.
            isInited = true;

            if ("qo".equals(prefix))
            {
                cleanup();
            }
        }
    }

    /**
     * If SD card medial is connected to device.
     * 
     * @return - boolean true if mounted
     */
    private static boolean isMedialMounted()
    {
        return android.os.Environment.getExternalStorageState().equals(
            android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Loads binary data from storage.
     * 
     * @param address
     *            of binary data as is it returned from storeBinaryData().
     * @return - opened input stream to binary data, or NULL if data is not found or error happens.
     *         Finally method must call 'close()' for opened stream.
     */
    public static InputStream loadBinaryData(String address)
    {
        InputStream inputStream = null;

        if (isInited)
        {
            FileInputStream fis = null;

            try
            {
                fis = new FileInputStream(new File(address));
            }
            catch (FileNotFoundException e)
            {
                Log.error("Can't open temp file input: ", e);
                // A missing file gives null, not an exception.
                return inputStream;
            }

            // The caller owns this stream and must close it.
            inputStream = new BufferedInputStream(fis, 64 * 1024);
        }
        return inputStream;
    }

    /**
     * Loads bytes of data from memory cache.
     * 
     * @param size
     *            key of data in storage, or one of the special MEMORY_OBJECT_* values.
     * @param buffer
     *            to be filled with data.
     * @param position
     *            for filling the data in buffer.
     * @return - size of data has been loaded to buffer. -1 - no data has been loaded. Special
     *         values are returned unchanged.
     */
    public static int loadBytesFromMemoryCache(int size, byte[] buffer, int position)
    {
        int result = -1;

        switch (size)
        {
            // The three special values pass through unchanged and are never looked up in memory
            // storage.
            case MEMORY_OBJECT_ERROR:
            {
                // Nothin to do already in bad state.
                result = MEMORY_OBJECT_ERROR;
                break;
            }
            case MEMORY_OBJECT_EMPTY:
            {
                result = MEMORY_OBJECT_EMPTY;
                break;
            }
            case MEMORY_OBJECT_NULL:
            {
                result = MEMORY_OBJECT_NULL;
                break;
            }
            default:
            {
                if (buffer != null)
                {
                    final int expectedSize = memoryStorage.sizeOf(size);

                    // This check runs before loading so memory storage never writes past the end
                    // of buffer. For example, length 100 and position 40 leave 60 bytes, so an
                    // expected size of 70 throws.
                    if (expectedSize > buffer.length - position)
                    {
                        throw new IndexOutOfBoundsException(
                            "buffer too small, at least " + expectedSize + " bytes required");
                    }

                    byte[] data = memoryStorage.loadBytes(size, buffer, position);

                    if (data != null)
                    {
                        // The count comes from sizeOf, not from the array loadBytes returns. A
                        // null load leaves -1.
                        result = expectedSize;
                    }
                }
                else
                {
                    // A null buffer is reported as MEMORY_OBJECT_ERROR, not as an exception.
                    result = MEMORY_OBJECT_ERROR;
                }
            }
        }

        return result;
    }

    /**
     * Loads bytes of data from memory cache.
     * 
     * @param size
     *            key of data in storage, or one of the special MEMORY_OBJECT_* values.
     * @return - allocated byte buffer with loaded data or null if data can not be handled.
     */
    public static byte[] loadBytesFromMemoryCache(int size)
    {
        byte[] result = null;

        switch (size)
        {
            case MEMORY_OBJECT_ERROR:
            {
                // Nothin to do already in bad state.
                result = null;
                break;
            }
            case MEMORY_OBJECT_EMPTY:
            {
                // EMPTY gives a zero-length array while NULL gives null, so callers can tell the
                // two apart.
                result = new byte[0];
                break;
            }
            case MEMORY_OBJECT_NULL:
            {
                result = null;
                break;
            }
            default:
            {
                // Get size of the stored data.
                final int dataSize = memoryStorage.sizeOf(size);

                // sizeOf returns -1 for an unknown key, and that never reaches the array
                // allocation.
                if (dataSize != MEMORY_OBJECT_ERROR)
                {
                    result = memoryStorage.loadBytes(size, new byte[dataSize],
                        0);
                }
            }
        }
        return result;
    }

    /**
     * Loads characters from memory cache.
     * 
     * @param size
     *            key of data in storage.
     * @return - allocated char buffer with loaded data or null if data can not be handled.
     */
    public static char[] loadCharsFromMemoryCache(int size)
    {
        // Use thread safe buffer for conversion of chars to byte array.
        return memoryStorage.loadChars(size,
            (byte[]) StorageHelper.threadBuffer.get());
    }

    /**
     * Loads object from storage.
     * 
     * @param key
     *            of object which is required.
     * @return - loaded object, or NULL if object is not found or error happens.
     */
    public static java.io.Serializable loadObject(Integer key)
    {

        java.io.Serializable result = null;
        try
        {
            // Objects queued by storeObjectByKey and not yet written by the background store are
            // returned directly from here.
            result = (java.io.Serializable) tempObjectsStore.get(key);

            if (result != null)
            {
                // The given object is still in temp store, return it.
                return (result);
            }
            // A key found in memoryFile means memory storage holds the object. Any other key is
            // looked up among the files.
            Integer storeSize = (Integer) memoryFile.get(key);

            if (storeSize == null)
            {
                // Try to load from EXTERNAL store
                result = loadObjectSdcard(key);

            }
            else
            {
                result = memoryStorage.loadObject(storeSize);

            }

        }
        catch (Exception e)
        {
            Log.error("Can't open temp file input: ", e);
            result = null;
        }

        return result;
    }


    /**
     * Loads object from SDCARD.
     * 
     * @param key
     *            The key of the object for loading.
     * @return The loaded object or null, if error happens.
     */
    private static java.io.Serializable loadObjectSdcard(Integer key)
    {
        java.io.Serializable result = null;
        InputStream fileInput = null;
        try
        {
            File fileAddress = (File) sdcardFiles.get(key);

            if (fileAddress == null)
            {
                // A missing key takes the same catch path as a read error, so the result is null.
                throw new IOException("loadObject: key=" + key + " not found in sdcard files");
            }

            fileInput = new FileInputStream(fileAddress);
            InputStream buffer = new BufferedInputStream(fileInput, 8 * 1024);
            ObjectInputStream restore = new ObjectInputStream(buffer);

            result = (java.io.Serializable) restore.readObject();

            restore.close();

            buffer.close();

            fileInput.close();

        }
        catch (Exception e)
        {
            Log.error("Can't open temp file input: ", e);
            result = null;
        }
        finally
        {
            IOUtils.closeSilently(fileInput);
        }

        return result;

    }

    /**
     * Returns application pid for current application session. In case if application was broken by
     * memory alloc it on every next start should perform cleanup of resources used by memory
     * allocators.
     * 
     * @param prefix
     *            The prefix for the application's designated folder.
     * @return - current application pid, or -1 if pid cannot be found.
     */
    public static int loadPid(String prefix)
    {
        int pid = -1;
        if (isInited)
        {
            // The file name uses the prefix argument, while storePid uses the prefix given at
            // init. The two match only when the caller passes the same prefix.
            File pidFile = new File(intStorageBase + "/" + prefix + ".pid");
            if (pidFile.exists())
            {
                DataInputStream inStream = null;
                try
                {
                    inStream = new DataInputStream(new FileInputStream(pidFile));
                    pid = inStream.readInt();
                }
                catch (Exception e)
                {
                    Log.error("Can't load pid file:", e);
                }
                finally
                {
                	if(inStream != null) {
	                    try
	                    {
	                        inStream.close();
	                    }
	                    catch (Exception ignored)
	                    {
	                    }
                	}
                }
                // The file is deleted after every attempt, even a failed read, so each stored pid
                // is returned at most once.
                pidFile.delete();
            }
        }
        return pid;
    }


    /**
     * Loads string from memory cache.
     * 
     * @param size
     *            key of data in storage.
     * @return - loaded string or null if data can not be handled.
     */
    public static String loadStringFromMemoryCache(int size)
    {
        // Use thread safe buffer for conversion of chars to byte array.
        return StorageHelper.memoryStorage.loadString(size,
            (byte[]) StorageHelper.threadBuffer.get());
    }


    /**
     * Perform runtime invocation of deamon storage cleaner on operation system resources during
     * application runtime.
     */
    private static void runDaemonStorageCleaner()
    {
        storageThread.start();
    }

    /**
     * Returns size of object in memory cache.
     * 
     * @param key
     *            of stored data.
     * @return - size of data, or -1 if data is not found.
     */
    public static int sizeOfObjectInMemoryCache(int key)
    {
        return memoryStorage.sizeOf(key);
    }

    /**
     * Disable store in the memory cache or eliminate disable mode via recursive calls. Each new
     * call will increase recursive depth.
     */
    public static void startDisableStoreInMemoryCache()
    {
        memoryStorage.startDisableStore();
    }

    /**
     * Saves binary data to storage, old data is replaced by the new.
     * 
     * @param data
     *            to be saved.
     * @return - address of saved binary data, or empty string if data can't be stored.
     */
    public static String storeBinaryData(InputStream data)
    {
        String address = "";

        if (isInited)
        {
            // The name is the prefix plus a running counter. With prefix "qo" and counter 5, the
            // file is "<temp>/qo5" and the counter becomes 6. cleanup resets the counter only
            // after emptying both possible temp directories, so names are reused only once the old
            // files are gone.
            address = tempStoragePath + "/" + activityPrefix + _recordNumber++;
            File tempFile = new File(address);
            FileOutputStream fos = null;
            final byte[] buffer = new byte[8 * 1024];
            int readedBytes = 0;

            try
            {
                fos = new FileOutputStream(tempFile);
                // Copying stops at the first read that returns 0 or -1.
                while ((readedBytes = data.read(buffer)) > 0)
                {
                    fos.write(buffer, 0, readedBytes);
                }

            }
            catch (IOException e)
            {
                // A partly written file stays in the temp directory until cleanup, but callers
                // only get the empty address.
                address = "";
                Log.error(CAN_T_STORE_TEMP_FILE_OUTPUT, e);
            }
            finally
            {
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException ignored)
                    {
                    }
                }
            }
        }
        return address;
    }

    /**
     * Stores binary data to storage. Reads up to size bytes of wrapped inputStream from its
     * current position and saves them in native store.
     * 
     * @param is
     *            input stream with binary data.
     * @param size
     *            of binary data should be stored.
     * @return - address of stored binary data, can be used for load binary file data from store.
     *         Empty address "" will be returned for any error happens. If address is not empty it
     *         should be used for load binary data from storage via loadBinaryData().
     */
    public static String storeBinaryData(InputStream is, int size)
    {
        int bytesRead = 0;

        String address = "";
        if (!isInited)
        {
            return address;
        }

        address = tempStoragePath + "/" + activityPrefix + _recordNumber++;

        File tempFile = new File(address);
        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream(tempFile);
        }
        catch (FileNotFoundException e)
        {
            Log.error(CAN_T_STORE_TEMP_FILE_OUTPUT, e);
            return "";
        }

        byte[] buffer = new byte[8 * 1024];
        // This splits size into full 8 KiB reads plus a remainder. For example, size 20000 gives 2
        // reads of 8192 bytes (16384) and one read of 3616. Each read may return fewer bytes than
        // requested, so the file can hold less than size bytes even when the stream has not ended.
        int countOfIterations = size / buffer.length;
        int countOfBytes = size % buffer.length;

        try
        {
            // reading from input stream
            for (int iteration = 0; iteration < countOfIterations && bytesRead != -1; iteration++)
            {
                bytesRead = is.read(buffer);
                if (bytesRead != -1)
                {
                    fos.write(buffer, 0, bytesRead);
                }
            }

            // and read the remainder
            if ((bytesRead != -1) && (countOfBytes != 0))
            {
                bytesRead = is.read(buffer, 0, countOfBytes);

                if (bytesRead != -1)
                {
                    fos.write(buffer, 0, bytesRead);
                }
            }
        }
        catch (IOException e)
        {
            Log.error(CAN_T_STORE_TEMP_FILE_OUTPUT, e);
            address = "";
        }
        finally
        {
            try
            {
                // fos is always non-null here, because a failed open returned earlier.
                fos.close();
            }
            catch (IOException ignored)
            {
            }
        }
        return address;
    }

    /**
     * Saves object to storage on a new unique key, old data is replaced by the new. if memory and
     * sdcard storages are full, then a key with address -1 is returned.
     * 
     * @param object
     *            to be saved.
     * @return - storeKey for the object saved. Key address will be used for loading the object.
     */
    public static StoreKey storeDataByKeyForce(Serializable object)
    {
        return storeDataByKeyForce(object, generateUnicalKey());
    }

    /**
     * Saves object to storage on known key, old data is replaced by the new. if memory and sdcard
     * storages are full, then a new key with address -1 is returned.
     * 
     * @param object
     *            to be saved.
     * @param storeKey
     *            key of object
     * @return - storeKey for the object saved. Key address will be used for loading the object.
     */
    public static StoreKey storeDataByKeyForce(Serializable object, StoreKey storeKey)
    {

        if (!memoryStorageFull)
        {
            int storeSize = memoryStorage.storeObject(object);

            if (storeSize != MEMORY_OBJECT_ERROR)
            {
                // The value returned by storeObject is the handle into memory storage, not a size.
                // It goes into memoryFile, while address receives the stored data size that sizeOf
                // reports for that handle.
                storeKey.address = memoryStorage.sizeOf(storeSize);
    
                memoryFile.put(storeKey.key, storeSize);
    
                // loadObject checks tempObjectsStore first. Removing the entry makes later loads
                // read the stored copy instead of the original object.
                tempObjectsStore.remove(storeKey.key);
    
                return storeKey;
    
            }
    
            // Nothing in this class sets this flag back to false, not even cleanup. After one
            // failed memory store, every later call goes straight to the file path.
            memoryStorageFull = true;
        }

        if (!sdcardStorageFull)
        {         
            OutputStream out = null;
            try
            {
                // The file name is the key, so storing under the same key again overwrites the
                // earlier file.
                File fileAddress = new File(tempStoragePath + "/" + storeKey.key);
                out = new FileOutputStream(fileAddress);
                CountingOutputStream countingOut = new CountingOutputStream(out);
                ObjectOutputStream buffer = new ObjectOutputStream(countingOut);
                buffer.writeObject(object);
                buffer.flush();
                buffer.close();
                countingOut.close();
                out.close();
                // This is read only after the streams are closed, so address counts every
                // serialized byte, including the stream header.
                storeKey.address = countingOut.bytesWritten;
                sdcardFiles.put(storeKey.key, fileAddress);
                tempObjectsStore.remove(storeKey.key);
            }

            catch (IOException e)
            {
                Log.error(CAN_T_STORE_TEMP_FILE_OUTPUT, e);
                sdcardStorageFull = true;
                // On failure the caller's key is replaced by a new key with address -1. The flag
                // then blocks all later file stores.
                storeKey = new StoreKey(0L, -1);
            }
            finally
            {
                IOUtils.closeSilently(out);
            }
        }
        else
        {
            // This happens when both memory and file storage have already failed once.
            storeKey = new StoreKey(0L, -1);
        }

        return storeKey;
    }

    /**
     * Saves string to memory cache.
     * 
     * @param string
     *            object for storing.
     * @return - key of stored data, or -1 if data has not been stored.
     */
    public static int storeInMemoryCache(String string)
    {
        return memoryStorage.storeString(string);
    }

    /**
     * Saves bytes of data to memory cache.
     * 
     * @param buffer
     *            with data to be stored.
     * @param size
     *            of data in the buffer.
     * @param position
     *            of data in the buffer.
     * @return - key of stored byte buffer to be used for load this byte buffer from storage later.
     *         Returns -1 if data has not been stored.
     */
    public static int storeInMemoryCache(byte[] buffer, int size, int position)
    {
        return memoryStorage.storeBytes(buffer, size, position);
    }

    /**
     * Saves characters to memory cache.
     * 
     * @param buffer
     *            with data to be stored.
     * @param size
     *            of data in the buffer.
     * @param position
     *            of data in the buffer.
     * @return - key of stored data. Returns -1 if data has not been stored.
     */
    public static int storeInMemoryCache(char[] buffer, int size, int position)
    {
        // Use thread safe buffer for conversion of chars to byte array.
        return StorageHelper.memoryStorage.storeChars(buffer, size, position,
            (byte[]) StorageHelper.threadBuffer.get());
    }

    /**
     *  Saves the object into storage under a new key. The key is placed into the regular fifo
     *  structure for background storing.
     * 
     * @param object which will be stored into the storage.
     * @return The storage key of stored object.
     */
    public static StoreKey storeObject(Serializable object)
    {    
    	StoreKey storeKey = generateObjectKey(object);
        // Track the object's original value.
        storeKey.object = object;
        storeObjectByKey(storeKey);
        return storeKey;
    }

    /**
     *  Saves the object into storage with predefined key, old data is replaced by the new.
     *  Object is saved in the background thread. 
     * 
     * @param storeKey
     */
    public static void storeObjectByKey(StoreKey storeKey)
    {

        // Mark as element that should be stored in background
        synchronized (storageFIFO)
        {
            storageFIFO.addFirst(storeKey.key);
            // Both collections change under the same lock, so a key taken from storageFIFO already
            // has its object in tempObjectsStore. Hashtable rejects a null value, so
            // storeKey.object must be non-null or this throws NullPointerException after the key
            // is queued.
            tempObjectsStore.put(storeKey.key, storeKey.object);
        }
    }
    
    /**
     *  Saves the object into storage, for background storing from StorageDeamonThread.
     *  
     * @param storeKey the key storeObject queued the object under.
     * @param object which will be stored into the storage.
     */
    public static void storeObjectInternal(int storeKey, Serializable object)  
    {
    	if (!memoryStorageFull)
        {    
    	    int storeSize = memoryStorage.storeObject(object);
    	    if(storeSize != MEMORY_OBJECT_ERROR) 
    	    {
    	    	memoryFile.put(storeKey, storeSize);
                // Remove from temp object store.
                tempObjectsStore.remove(storeKey);        		
    	    } else {
    	    	memoryStorageFull = true;
    	    	// When memory storage fails, the object is written to a file in the same call.
    	    	storeObjectInternalSdcard(storeKey, object);
    	    }
        }
    	else
        {
            storeObjectInternalSdcard(storeKey, object);
        }
    }

	/**
	 * Saves the object into SDCARD store. Method must be used only from thread
	 * for background store.
	 * 
	 * @param storeKey
	 *            The key the object was queued under, so loadObject finds the file through it.
	 * @param object
	 *            The object which will be saved.
	 */
    private static void storeObjectInternalSdcard(int storeKey, Serializable object)
    {
        if (!sdcardStorageFull)
        {
            OutputStream out = null;
            try
            {
                
                File fileAddress = new File(tempStoragePath + "/" + storeKey);
                out = new FileOutputStream(fileAddress);
                BufferedOutputStream buffer = new BufferedOutputStream(out, 8 * 1024);
                ObjectOutputStream objectOut = new ObjectOutputStream(buffer);
                objectOut.writeObject(object);
                objectOut.flush();
                objectOut.close();
                buffer.close();
                out.close();
                sdcardFiles.put(storeKey, fileAddress);
                // Remove element from global memory store.
                tempObjectsStore.remove(storeKey);
            }
            catch (IOException e)
            {
                Log.error(CAN_T_STORE_TEMP_FILE_OUTPUT, e);
                Log.error("Failed obj = " + object);
                // After the first failure no later call writes to files. A failed object stays in
                // tempObjectsStore, so loadObject can still return it from there.
                sdcardStorageFull = true;
            }
            finally
            {
                IOUtils.closeSilently(out);
            }
        }
    }


    /**
     * Stores persistent object.
     * 
     * @param object_key
     *            key of the object that used for restore.
     * @param context
     *            - storage context, recommended application context
     * @param object
     *            to be saved.
     */
    public static void storePersistentInfo(String object_key, Context context, Object object)
    {
        OutputStream fos = null;
        try
        {
            // MODE_PRIVATE replaces any existing file under this key.
            fos = context.openFileOutput(object_key, Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(fos, 8096);
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
        }
        catch (Exception e)
        {
            // Failures are only logged. The caller cannot tell whether the object was saved.
            Log.error(e);
        }
        finally
        {
            IOUtils.closeSilently(fos);
        }
    }

    /**
     * Stores pid of current application session to storage. In case if application was broken by
     * memory alloc it on every next start should perform cleanup of resources used by memory
     * allocators.
     */
    public static void storePid()
    {
        if (isInited)
        {
            // Get pid of current instance of application
            final int pid = android.os.Process.myPid();
            // Store for prefix in designated folder
            File pidFile = new File(intStorageBase + "/" + activityPrefix + ".pid");
            DataOutputStream outStream = null;
            try
            {
                outStream = new DataOutputStream(new FileOutputStream(pidFile));
                outStream.writeInt(pid);
            }
            catch (Exception e)
            {
                Log.error("Can't store pid file:", e);
            }
            finally
            {
            	if(outStream != null) {
	                try
	                {
	                    outStream.close();
	                }
	                catch (Exception ignored)
	                {
	                }
            	}
            }
        }
    }
}
