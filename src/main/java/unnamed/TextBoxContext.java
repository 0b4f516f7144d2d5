package unnamed;

/**
 * What a text box's content belongs to.
 */
public interface TextBoxContext extends BlockContext {
}
