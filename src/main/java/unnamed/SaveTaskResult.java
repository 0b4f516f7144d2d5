package unnamed;

/**
 * The outcome of a SaveTask.
 */
public class SaveTaskResult
{
    public final SaveResult result;

    public SaveTaskResult(SaveResult result)
    {
        this.result = result;
    }
}
