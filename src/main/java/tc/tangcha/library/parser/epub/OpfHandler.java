/*
 * Turns an EPUB package document into book text through a BookTextHandler. parse reads the OPF,
 * and startElement, guided by a section state, fills the manifest map, the spine list, the guide
 * and tour entries and the cover element. parse then reads each spine chapter with its own
 * DefaultParser, recording each chapter's prefix and starting paragraph. After that it adds the
 * table of contents, photo pages from a property list and SMIL media overlays, in that order.
 * anchorNames is shared with the chapter parsers and the SMIL reader, and resolveAnchor uses it
 * with anchorIndexes to turn hrefs into link targets.
 */
package tc.tangcha.library.parser.epub;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.image.FileImage;
import tc.tangcha.library.core.mime.MimeType;
import tc.tangcha.library.core.xml.XmlReader;
import tc.tangcha.library.parser.util.PathUtil;
import tc.tangcha.library.parser.xhtml.DefaultParser;
import tc.tangcha.model.book.BookNode;
import tc.tangcha.model.book.BookReader;
import tc.tangcha.model.book.BookTextHandler;
import tc.tangcha.model.book.Page;
import tc.tangcha.model.book.LinkTarget;

final class OpfHandler extends XmlReader {
    /**
     * Placeholder text for table-of-contents levels that have no entry of their own.
     */
    private static final char[] ellipsis = {'.', '.', '.'};
    /**
     * Maps each manifest item id to its decoded href, relative to the OPF directory; the spine
     * reads it, so it must be filled first.
     */
    private final HashMap manifest;
    /**
     * Spine hrefs in reading order; itemrefs whose id is not in the manifest are left out.
     */
    private final ArrayList spine;
    /**
     * Entries from the tour section, preferred over guideRefs when the NCX table of contents is
     * not used.
     */
    private final ArrayList tourSites;
    private final ArrayList guideRefs;
    private final BookTextHandler builder;
    private String basePath;
    private String tocHref;
    /**
     * Path of the guide's cover file; a first spine chapter with this path is skipped.
     */
    private String coverHref;
    /**
     * Section the parser is in: 0 before any, 1 manifest, 2 spine, 3 guide, 4 tour.
     */
    private int state;
    /**
     * Maps a file name to a file index; shared with the chapter parsers and the SMIL reader.
     */
    private TreeMap anchorNames;
    /**
     * Maps a chapter prefix to the paragraph count at that chapter's start.
     */
    private TreeMap anchorIndexes;

    /**
     * Splits the href at its first "#", maps the part before it to a file index through
     * anchorNames, and returns null if the name is unknown. Without a fragment it returns the
     * chapter's first paragraph. With one it asks the context for the index followed by the
     * fragment, so with "ch2.xhtml" mapped to 3, "ch2.xhtml#s1" looks up "3#s1".
     */
    private LinkTarget resolveAnchor(final String anchor) {
        int numberSign = anchor.indexOf('#');
        final String name = numberSign < 0 ? anchor : anchor.substring(0, numberSign);
        Integer fileIndex = (Integer) this.anchorNames.get(name);
        LinkTarget position = null;
        if (fileIndex == null) ;
        else if (numberSign == -1) {
            // Keyed by the index as a string, so this finds a chapter only when that chapter's
            // prefix equals this string.
            Integer anchorIndex = (Integer) this.anchorIndexes.get(fileIndex.toString());
            if (anchorIndex != null)
                position = new LinkTarget(null, anchorIndex.intValue(), 0);
        } else {
            position = this.builder.context.lookup(fileIndex + anchor.substring(numberSign));
        }
        return position;
    }

    /**
     * Runs one SmilReader over each manifest file whose href ends in "smil" in any case. Before
     * each read it sets the reader's directories and the shared anchorNames.
     */
    private void addMediaOverlays() {
        SmilReader loader = new SmilReader(this.builder);
        for (Object o : this.manifest.values()) {
            String file = (String) o;
            if (file.toLowerCase().endsWith("smil")) {
                CacheFile smilFile = CacheFile.open(this.basePath + file);
                loader.directory = PathUtil.getDirectory(smilFile);
                loader.localDirectory = PathUtil.localPath(loader.directory);
                loader.anchorNames = this.anchorNames;
                loader.read(smilFile);
            }
        }
    }

    /**
     * Builds the table of contents from the NCX file named by the spine's toc attribute. If there
     * is no such file, it can't be read or it has no sections, it falls back to tour sites, or to
     * guide references when there are no tour sites.
     */
    private void addTableOfContents() {
        boolean loaded = false;
        if (this.tocHref != null) {
            NcxHandler ncx = new NcxHandler(this.builder);
            CacheFile file = CacheFile.open(this.basePath + this.tocHref);
            ncx.localPrefix = PathUtil.localPath(PathUtil.getDirectory(file));
            if (ncx.read(file)) {
                Map sections = ncx.sections;
                if (!sections.isEmpty()) {
                    int depth = 0;
                    for (Object o : sections.values()) {
                        LinkTarget anchor;
                        Section section = (Section) o;
                        int insertionIndex = -1;
                        anchor = resolveAnchor(section.href);
                        if (anchor != null) {
                            // Stays -1 when the section's href can't be resolved; the entry is
                            // still added.
                            insertionIndex = anchor.paragraphIndex;
                        }
                        // depth counts open segments and ends each section at section.depth + 1.
                        // Example: from depth 0, a section of depth 2 opens two "..." placeholders
                        // and then itself, leaving depth 3; a following depth-0 section first pops
                        // three levels.
                        for (; depth > section.depth; depth--) {
                            builder.popSegment();
                        }
                        // opens placeholder levels until the section's depth is reached
                        while (true) {
                            depth++;
                            if (depth > section.depth) {
                                break;
                            }
                            builder.splitSegment(-2);
                            builder.appendChars(ellipsis);
                        }
                        builder.splitSegment(insertionIndex);
                        builder.appendChars(section.text.toCharArray());
                    }
                    // Closes every level still open after the last section.
                    for (; depth > 0; depth--) {
                        builder.popSegment();
                    }
                    loaded = true;
                }
            }
        }
        if (!loaded) {
            // Fallback entries are flat: each one opens a segment, adds its title and closes it.
            // Entries whose target doesn't resolve, or resolves to paragraph index -1, are
            // skipped.
            for (Object o : this.tourSites.isEmpty() ? this.guideRefs : this.tourSites) {
                TocEntry entry = (TocEntry) o;
                LinkTarget anchor = resolveAnchor(entry.href);
                if (anchor == null) continue;
                int insertionIndex = anchor.paragraphIndex;
                if (insertionIndex == -1) continue;

                this.builder.splitSegment(insertionIndex);
                this.builder.appendChars(entry.title.toCharArray());
                this.builder.popSegment();
            }
        }
    }


    /**
     * Reads a property list whose path is the book's subtitle resolved against the OPF directory.
     * It builds a Page for each usable entry of the "photos" array and hands contiguous runs of
     * pages to the context's listener nodes. It returns early, adding nothing, if the file isn't
     * found, can't be parsed, or there are no nodes.
     */
    private void addPhotos() {
        NSObject photos;
        CacheFile file = CacheFile.open(this.basePath + this.builder.context.book.getSubtitle());
        if (file == null) return;
        // The stream is closed after parsing, and any failure while opening or parsing drops all
        // photos.
        try (InputStream stream = file.openStream()) {
            photos = PropertyListParser.parse(stream);
        } catch (Exception e) {
            return;
        }
        if (photos == null) {
            return;
        }
        List<BookNode> nodes = this.builder.context.listeners;
        if(nodes == null || nodes.size() == 0){
            return;
        }
        String basePath = PathUtil.getDirectory(file);
        NSArray elements = (NSArray) ((NSDictionary) photos).objectForKey("photos");
        ArrayList<Page> pages = new ArrayList<>();
        for (NSObject node : elements.getArray()) {
            NSDictionary dataObject = (NSDictionary) node;
            NSObject imageElement = dataObject.objectForKey("image");
            NSObject captionElement = dataObject.objectForKey("caption");
            NSObject portraitElement = dataObject.objectForKey("portrait");
            NSObject landscapeElement = dataObject.objectForKey("landscape");
            // The caption defaults to empty. An image entry wins over a portrait and landscape
            // pair, and an entry with neither is dropped, which shifts the indexes of later
            // photos.
            String caption = (captionElement instanceof NSString) ? captionElement.toString() : "";
            String image = (imageElement instanceof NSString) ? imageElement.toString() : null;
            String portrait = (portraitElement instanceof NSString) ? portraitElement.toString() : null;
            String landscape = (landscapeElement instanceof NSString) ? landscapeElement.toString() : null;
            Page page = null;
            if (image != null) {
                page = new Page(caption, basePath + image, null);
            } else if (portrait != null && landscape != null)
                page = new Page(caption, basePath + portrait, basePath + landscape);

            if (page == null) continue;
            pages.add(page);
        }
        int start = 0;
        int end = 0;
        // each node takes the photos from its own start index up to the next node's start index
        for (int i = 0; i < nodes.size(); i++) {
            // Example: firstPhotoIndex values 0, 2 and 5 with six pages give the nodes pages 0-1,
            // 2-4 and 5.
            start = nodes.get(i).firstPhotoIndex;
            if (i == (nodes.size() - 1)) {
                end = pages.size();
            } else {
                end = nodes.get(i + 1).firstPhotoIndex;
            }
            // Clamping keeps indexes in range; when end is not above start, the node gets no
            // pages.
            start = Math.max(start, 0);
            end = Math.min(end, pages.size());
            for (int j = start; j < end; j++) {
                Page page = pages.get(j);
                nodes.get(i).children.add(page);
            }
        }
    }

    /**
     * Returns true only when the OPF reads and every spine file opens; paths in the OPF are taken
     * relative to its directory.
     */
    final boolean parse(final CacheFile file) {
        this.basePath = PathUtil.getDirectory(file);
        // Resets the manifest, spine, table-of-contents sources and section state before reading.
        this.manifest.clear();
        this.spine.clear();
        this.tocHref = null;
        this.tourSites.clear();
        this.guideRefs.clear();
        this.state = 0;
        if (read(file)) {
            this.builder.selectRootNode();
            this.builder.appendByte((byte) 0);
            // Counts only chapter files that opened, so the cover check applies to the first of
            // those.
            int i = 0;
            for (Object o: this.spine) {
                String path = (String)o;
                CacheFile chapterFile = CacheFile.open(this.basePath + path);
                if (chapterFile != null) {
                    boolean firstItem = (i == 0);
                    i++;
                    // A first chapter that is the guide's cover file is skipped, because the cover
                    // image was already added while reading the guide.
                    if ((firstItem) && (chapterFile.getPath().equals(this.coverHref)));
                    else {
                        DefaultParser chapterParser = new DefaultParser(this.builder, this.anchorNames);
                        String prefix = chapterParser.aliasFor(PathUtil.localPath(chapterFile.getPath()));
                        this.builder.addLabel(prefix);
                        // The paragraph count before the chapter is read is the chapter's first
                        // paragraph index, which resolveAnchor returns for links with no fragment.
                        this.anchorIndexes.put(prefix, this.builder.context.textCache.getParagraphCount());
                        chapterParser.readFile(chapterFile, prefix + "#");
                        this.builder.closePendingTag();
                    }
                }
                else {
                    // A spine entry that can't be opened fails the whole parse, before the table
                    // of contents, photos and overlays are added.
                    return false;
                }
            }
            // Runs after every chapter is read, so the anchors in the table of contents can
            // resolve.
            addTableOfContents();
            addPhotos();
            addMediaOverlays();
            return true;
        }
        return false;
    }

    @Override
    public final void startElement(String uri, String elementName, String qName, Attributes attributes) {
        // Lowercased and interned, so == against string literals compares by content.
        String localName = elementName.toLowerCase().intern();

        String firstValue;
        String secondValue;
        // Section elements only switch state. state is private and is never reset when a section
        // ends, so later elements are read under the last section seen.
        if ("manifest" == localName)
            this.state = 1;
        else if ("spine" == localName) {
            // The toc attribute is a manifest id, so it resolves only if the manifest came first;
            // otherwise tocHref is null.
            this.tocHref = ((String) this.manifest.get(attributes.getValue("toc")));
            this.state = 2;
        } else if ("guide" == localName) {
            this.state = 3;
        } else if ("tour" == localName) {
            this.state = 4;
        } else if (this.state == 1) {
            if ("item" == localName) {
                firstValue = attributes.getValue("id");
                secondValue = attributes.getValue("href");
                // Items need both id and href, and a repeated id replaces the earlier href.
                if ((firstValue != null) && (secondValue != null)) {
                    secondValue = PathUtil.decodeHref(secondValue);
                    this.manifest.put(firstValue, secondValue);
                }
            }
        } else if (this.state == 2) {
            if ("itemref" == localName) {
                secondValue = attributes.getValue("idref");
                if (secondValue == null) return;
                String href = (String) this.manifest.get(secondValue);
                if (href != null)
                    this.spine.add(href);
            }
        } else if (this.state == 3) {
            if ("reference" == localName) {
                String type = attributes.getValue("type");
                secondValue = attributes.getValue("title");
                String href = attributes.getValue("href");
                if (href != null) {
                    href = PathUtil.decodeHref(href);
                    if (secondValue != null)
                        this.guideRefs.add(new TocEntry(secondValue, PathUtil.localPath(this.basePath) + href));
                    if ("cover".equals(type)) {
                        CacheFile file = CacheFile.open(this.basePath + href);
                        // A cover file that is not in the book is passed over.
                        if (file == null) return;
                        this.coverHref = file.getPath();
                        String name = file.getName();
                        // The cover is added as a styled image element at the root only if the
                        // file loads as an image. Otherwise coverHref is cleared, so the first
                        // chapter is not skipped.
                        FileImage image = ImageFiles.fromFile(file);
                        if (image != null) {
                            this.builder.selectRootNode();
                            this.builder.addElement(name, (short) 0, true);
                            this.builder.registerStyle(name, image);
                            this.builder.closePendingTag();
                        } else
                            this.coverHref = null;
                    } else if ("other.ms-coverimage-standard".equals(type)) {
                        CacheFile file = CacheFile.open(this.basePath + href);
                        if (file == null) return;
                        this.coverHref = file.getPath();
                        String name = file.getName();
                        this.builder.selectRootNode();
                        this.builder.addElement(name, (short) 0, true);
                        // This cover type is registered as an image without checking the file's
                        // content.
                        this.builder.registerStyle(name, new FileImage(MimeType.IMAGE, file));
                        this.builder.closePendingTag();
                    }
                }
            }
        } else if ((this.state == 4) && ("site" == localName)) {
            firstValue = attributes.getValue("title");
            secondValue = attributes.getValue("href");
            // Tour sites need both a title and an href.
            if ((firstValue != null) && (secondValue != null)) {
                secondValue = PathUtil.decodeHref(secondValue);
                this.tourSites.add(new TocEntry(firstValue, PathUtil.localPath(this.basePath) + secondValue));
            }
        }
    }

    OpfHandler(BookReader bookReader) {
        this.manifest = new HashMap();
        this.spine = new ArrayList();
        this.tourSites = new ArrayList();
        this.guideRefs = new ArrayList();
        this.anchorNames = new TreeMap();
        this.anchorIndexes = new TreeMap();
        this.builder = new BookTextHandler(bookReader);
        // Side effect: the reader's alternatives now resolve through this handler.
        bookReader.alternatives = new OpfLinkResolver(this);
    }
}
