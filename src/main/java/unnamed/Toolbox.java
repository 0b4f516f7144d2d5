package unnamed;

/**
 * A toolbox control of an editor (the drag toolbox of a phone, the format toolbox of a tablet).
 */
public interface Toolbox {
}
