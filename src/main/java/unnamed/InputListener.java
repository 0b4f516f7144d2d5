package unnamed;

/** Told when an input panel starts over. */
public interface InputListener {

    default void onReset() {
    }
}
