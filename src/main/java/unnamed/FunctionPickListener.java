package unnamed;

/** Told the function picked in the function picker. */
public interface FunctionPickListener {
    void onFunctionPicked(FxFunction function);
}
