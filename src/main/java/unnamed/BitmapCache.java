/*
 * Holds one shared 256 by 512 RGB_565 bitmap. allocate creates it and release recycles it, but
 * each does so only when FeatureFlags.getFlags() is nonzero.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapCache {

    private static Bitmap bitmap = null;

    public static void allocate() {
        if (FeatureFlags.getFlags() != 0) {
            try {
                bitmap = Bitmap.createBitmap(256, 512, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                // The field is cleared before rethrowing so that release finds no half-made bitmap
                // to recycle.
                bitmap = null;
                throw e;
            }
        }
    }

    public static void release() {
        if (FeatureFlags.getFlags() != 0 && bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }
}
