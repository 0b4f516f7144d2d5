package unnamed;

/**
 * Turns the SaveRequest in value into a SaveTaskResult, at once, on the calling thread.
 */
public class SaveTask
{
    public Object value;

    public void execute()
    {
        value = new SaveTaskResult(new SaveResult((SaveRequest) value));
    }
}
