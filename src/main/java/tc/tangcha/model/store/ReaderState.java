package tc.tangcha.model.store;

public final class ReaderState
{
    /**
     * Static state shared across the reader.
     */
    public static int startIndex;

    public static int endIndex;

    /**
     * Volatile so that a write on one thread is seen by readers on others.
     */
    public static volatile boolean loading = false;

    public static Note currentNote;

    public static int counter = 0;

}
