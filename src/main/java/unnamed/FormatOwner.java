package unnamed;

/** What the font tab formats: cells, or a chart. */
public interface FormatOwner {
}
