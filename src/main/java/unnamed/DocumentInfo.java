package unnamed;

/**
 * The author and title a document tells about itself.
 */
public class DocumentInfo
{
    public final String author;
    public final String title;

    public DocumentInfo(String author, String title)
    {
        this.author = author;
        this.title = title;
    }
}
