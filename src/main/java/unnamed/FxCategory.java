package unnamed;

/** A category of the function picker. */
public class FxCategory {

    public final String name;

    public FxCategory(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
