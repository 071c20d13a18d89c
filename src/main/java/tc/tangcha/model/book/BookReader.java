package tc.tangcha.model.book;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import tc.tangcha.library.base.doc.ImageMap;
import tc.tangcha.library.text.cache.LinkCache;
import tc.tangcha.library.text.cache.LinkFileCache;
import tc.tangcha.library.text.cache.TextPageCache;
import tc.tangcha.library.text.model.TextNode;
import tc.tangcha.util.StoragePaths;

/**
 * Reads a book together with its audio, caches and links.
 */
public abstract class BookReader {

    /**
     * The book being read.
     */
    public final Book book;

    /**
     * Text cache of the book.
     */
    public final TextNode textCache;

    /**
     * Cache of the links of the book.
     */
    final LinkCache linkCache;

    public final BookSegment tocRoot = new BookSegment();

    public final ImageMap metrics = new ImageMap();

    /**
     * Text caches by path.
     */
    private final HashMap loaderCache = new HashMap();

    /**
     * Listeners added through addListener.
     */
    public List listeners = new ArrayList();

    public Audio currentAudio;

    public Audio previousAudio;

    public AudioIndex audioIndex = new AudioIndex();

    int labelParagraph = -1;

    int labelCounter = 0;

    public Alternatives alternatives;

    char[] linkBuffer;

    int linkBufferPos;

    protected BookReader(final Book book) {
        this.book = book;
        // Both caches live in the hidden cache directory keyed by getHashKey, which delete()
        // clears.
        this.textCache = new TextPageCache(null, this.book.getLocale(), 1024, 65536, StoragePaths.getHiddenCacheDir(book.getHashKey()), "cache", this.metrics);
        this.linkCache = new LinkFileCache(32768, StoragePaths.getHiddenCacheDir(book.getHashKey()), "links");
    }

    /**
     * Each record holds the name length, the name, the target length, the target
     * and two ints, each stored as two chars (low first).
     */
    private final LinkTarget findEntry(final String name) {
        // Linear scan over all chunks; the first record whose name matches wins.
        final int len = name.length();
        final int chunkCount = this.linkCache.size();
        for (int i = 0; i < chunkCount; ++i) {
            int pos = 0;
            final char[] chunk = this.linkCache.getChunk(i);
            final int chunkLength = chunk.length;
            while (pos < chunkLength) {
                final int linkname_size = chunk[pos++];
                // A name length of 0 ends the records of this chunk.
                if (linkname_size == 0) {
                    break;
                }

                // For name "ab" and target "x": [2,'a','b',1,'x',lo,hi,lo,hi], so the target
                // length sits right after the name.
                final int linktarget_size = chunk[pos + linkname_size];
                if (linkname_size == len && name.equals(new String(chunk, pos, linkname_size))) {
                    // Each int is low + (high << 16); a target length of 0 gives a null target.
                    return new LinkTarget(linktarget_size > 0 ? new String(chunk, pos + linkname_size + 1, linktarget_size) : null, chunk[pos + linkname_size + linktarget_size + 1] + (chunk[pos + linkname_size + linktarget_size + 2] << 16), chunk[pos + linkname_size + linktarget_size + 3] + (chunk[pos + linkname_size + linktarget_size + 4] << 16));
                }
                // Skips name, target length, target and the four int chars: 2 + 1 + 1 + 4 = 8 in
                // the example.
                pos += linkname_size + 1 + linktarget_size + 4;
            }
        }

        return null;
    }

    public final List getAudios(final int page) {
        // The key is a page; null means the page has no audio, otherwise entries follow in start
        // order.
        final TreeSet set = (TreeSet) this.audioIndex.spansByPage.get(page);

        if (set == null) {
            return null;
        }

        final ArrayList audios = new ArrayList();

        for (final AudioEntry entry : (TreeSet<AudioEntry>) set) {
            audios.add(entry.second);
        }

        return audios;
    }

    /**
     * This has a single parent thread. Synchronized is not necessary.
     */
    public final TextNode getOrCreateCache(final String path) {
        TextNode cache = (TextNode) this.loaderCache.get(path);

        if (cache == null) {
            // Cache names follow creation order (cache0, cache1, ...), so the same path may get
            // another name in a later reader.
            cache = new TextPageCache(path, this.book.getLocale(), 8, 512, StoragePaths.getHiddenCacheDir(this.book.getHashKey()), "cache" + this.loaderCache.size(), this.metrics);
            this.loaderCache.put(path, cache);
        }

        return cache;
    }

    public final void setCurrentAudio(final Audio newAudio) {
        // Keeps the one before, so callers can see which audio was replaced.
        this.previousAudio = currentAudio;
        this.currentAudio = newAudio;
    }

    /**
     * Add listener by adding it to the list.
     */
    public final void addListener(final BookNode item) {
        listeners.add(item);
    }

    /**
     * Looks up a link by name, then by its alternatives.
     *
     * @return the link target, or null if none is found
     */
    public final LinkTarget lookup(final String linkName) {
        LinkTarget entry = this.findEntry(linkName);
        if (entry == null && this.alternatives != null) {
            // Alternatives are tried in returned order; when alternatives is null, only the exact
            // name is looked up.
            for (final String alt : (List<String>) this.alternatives.getAlternatives(linkName)) {
                entry = this.findEntry(alt);
                if (entry != null) {
                    break;
                }
            }
        }

        return entry;
    }
}
