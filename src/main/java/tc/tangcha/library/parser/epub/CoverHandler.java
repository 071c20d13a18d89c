/*
 * Finds a book's cover images by scanning an OPF manifest for items with two fixed ids, matched
 * regardless of case. Each getter sets the OPF file's directory as the base path and reads the
 * file only while its own result is still null. One read fills whichever of the two images the
 * manifest names, so a later call for the other may not need to read again.
 */
package tc.tangcha.library.parser.epub;

import org.xml.sax.Attributes;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.image.FileImage;
import tc.tangcha.library.core.xml.XmlReader;
import tc.tangcha.library.parser.util.PathUtil;

final class CoverHandler
        extends XmlReader {
    private String basePath;
    private FileImage coverImage;
    private FileImage innerCoverImage;

    /**
     * Sets basePath before reading because startElement resolves every href against it.
     */
    public final FileImage getInnerCoverImage(final CacheFile opfFile) {
        if (this.innerCoverImage == null) {
            this.basePath = PathUtil.getDirectory(opfFile);
            read(opfFile);
        }
        return this.innerCoverImage;
    }

    public final FileImage getCoverImage(final CacheFile opfFile) {
        if (this.coverImage == null) {
            this.basePath = PathUtil.getDirectory(opfFile);
            read(opfFile);
        }
        return this.coverImage;
    }

    @Override
    public final void endElement(String uri, String elementName, String qName) {
    }

    @Override
    public final void startElement(String uri, String elementName, String qName, Attributes attributes) {
        // Element and id names are lowercased, so "Item" and "MY-COVER-IMAGE" also match.
        String localName = elementName.toLowerCase();
        if ("item".equals(localName)) {
            String id = attributes.getValue("id");
            if ((id == null) || (id.equals(""))) {
                return;
            }
            id = id.toLowerCase();
            if ("my-cover-image".equals(id)) {
                String href = attributes.getValue("href");
                if (href != null) {
                    // The href is lowercased as well before it is decoded and resolved against the
                    // OPF directory.
                    href = href.toLowerCase();
                    CacheFile localFile = CacheFile.open(this.basePath + PathUtil.decodeHref(href));
                    this.coverImage = ImageFiles.fromFile(localFile);
                }
            } else if ("inner-cover-image-id".equals(id)) {
                String href = attributes.getValue("href");
                if (href != null) {
                    href = href.toLowerCase();
                    // Inserts "~iPhone" before the extension, so "images/cover.jpg" becomes
                    // "images/cover~iPhone.jpg".
                    String extension = href.substring(href.lastIndexOf("."));
                    href = href.replace(extension, "~iPhone" + extension);
                    CacheFile localFile = CacheFile.open(this.basePath + PathUtil.decodeHref(href));
                    this.innerCoverImage = ImageFiles.fromFile(localFile);
                }
            }
        }
    }
}
