package tc.tangcha.library.parser;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.image.ImageProxy;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.BookReader;

/**
 * ParserRegistry.findParser chooses a parser by canParse alone. The other checks are left to
 * callers.
 */
public abstract class BookParser {

    /**
     * Checks whether the specified file can be parsed by this instance.
     *
     * @param file the file to check.
     * @return {@code true} if the specified file can be parsed.
     */
    public abstract boolean canParse(final CacheFile file);
    public abstract boolean readMetadata(final Book book);
    public abstract boolean readBook(final BookReader reader);

    public abstract ImageProxy loadCover(final CacheFile file);

    public abstract ImageProxy loadInnerCover(final CacheFile file);

}
