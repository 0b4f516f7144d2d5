package unnamed;

/** A function of the function picker: its name, its syntax and what it gives. */
public class FxFunction {

    public final String name;
    public final String syntax;
    public final String description;
    public final String category;

    public FxFunction(String name, String syntax, String description, String category) {
        this.name = name;
        this.syntax = syntax;
        this.description = description;
        this.category = category;
    }

    public static FxCategory createCategory(String name) {
        return new FxCategory(name);
    }

    /** The name: the list shows it and filters on it. */
    @Override
    public String toString() {
        return name;
    }
}
