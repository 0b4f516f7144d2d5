package unnamed;

/** A toolbox that is a view of the screen. */
public interface ToolboxView extends Toolbox {
}
