package unnamed;

/** A colour by its alpha, red, green and blue channels (0..255 each). */
public class ArgbColor {

    public final short alpha, red, green, blue;

    public ArgbColor(short alpha, short red, short green, short blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int toArgb() {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
    }
}
