package unnamed;

/**
 * Takes a paragraph alignment: h is "l", "ctr", "r" or "just", v is "t", "ctr" or "b".
 */
public interface AlignListener {
    void setAlignment(String h, String v);
}
