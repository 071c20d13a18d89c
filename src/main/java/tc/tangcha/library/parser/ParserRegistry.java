/*
 * Holds the list of book parsers and the format options in one lazily created instance. The first
 * getInstance call builds it and registers an EpubParser. findParser then asks each registered
 * parser in order and returns the first one that accepts the file.
 */
package tc.tangcha.library.parser;

import java.util.ArrayList;
import java.util.Iterator;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.options.BooleanOption;
import tc.tangcha.library.core.options.StringOption;
import tc.tangcha.library.parser.epub.EpubParser;

public final class ParserRegistry {

    /**
     * The available parsers.
     */
    private final ArrayList parsers = new ArrayList();

    /**
     * Whether the format is detected automatically.
     */
    public BooleanOption autoDetect = new BooleanOption("Format",
            "AutoDetect", true);

    /**
     * The default language option.
     */
    public StringOption defaultLanguage = new StringOption("Format",
            "DefaultLanguage", "en");

    /**
     * The default encoding option.
     */
    public StringOption defaultEncoding = new StringOption("Format",
            "DefaultEncoding", "windows-1252");
    /**
     * Initialise a new {@code ParserRegistry}.
     */
    private ParserRegistry() {
    }

    private static ParserRegistry instance;

    public static ParserRegistry getInstance() {
        if (instance == null) {
            instance = new ParserRegistry();

            instance.parsers.add(new EpubParser());

        }
        return instance;
    }

    /**
     * Registration order decides which parser wins when more than one accepts a file.
     */
    public final BookParser findParser( final CacheFile file ) {
        BookParser parser;

        for (Iterator iter = this.parsers.iterator(); iter.hasNext();) {

            if ((parser = (BookParser) iter.next()).canParse(file)) {

                return parser;

            }

        }

        // Reached when no registered parser accepts the file, so callers must handle null.
        return null;
    }

}
