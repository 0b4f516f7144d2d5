package unnamed;

import android.graphics.Picture;

/** The recorded drawing of one cell's text. */
public class CellImage {

    private final Picture picture;

    public CellImage(Picture picture) {
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }
}
