package unnamed;

/** Listens to a toolbox tab's views (a type the toolboxes register). */
public interface ToolboxTabListener {
}
