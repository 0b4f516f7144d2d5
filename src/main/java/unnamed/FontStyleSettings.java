package unnamed;

/**
 * Font settings of a text; a null field is not set (mixed, or not changed).
 */
public class FontStyleSettings {
    public Boolean bold;
    public Boolean italic;
    public Boolean underline;
    public Boolean shadow;
    public String face;
    public Double size;
    public Integer color;
}
