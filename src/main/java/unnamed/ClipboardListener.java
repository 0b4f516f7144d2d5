package unnamed;

/** A marker: the sheet's parts that take part in cell selection, clipboard and drawing editing. */
public interface ClipboardListener {
}
