package unnamed;

/** The alignment tab's settings: the horizontal alignment (1 left, 2 centre, 3 right, 5 justify). */
public class AlignSettings {

    public int align;

    public AlignSettings() {
        align = 1;
    }

    public AlignSettings(AlignSettings other) {
        align = other.align;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AlignSettings && ((AlignSettings) o).align == align;
    }

    @Override
    public int hashCode() {
        return align;
    }
}
