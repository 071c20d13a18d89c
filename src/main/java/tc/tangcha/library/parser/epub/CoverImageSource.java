/*
 * Loads a cover on demand: each loadImage call parses the OPF file with a fresh CoverHandler and
 * returns the inner or main cover, as kind selects.
 */
package tc.tangcha.library.parser.epub;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.image.Image;
import tc.tangcha.library.core.image.ImageProxy;

final class CoverImageSource extends ImageProxy {
    final EpubConstants epubConstants;
    // 0 selects the inner cover image, 1 the main cover image
    private final int kind;
    private final CacheFile file;

    @Override
    public final Image loadImage() {
        Image cover;
        if (this.kind == 0) {
            cover = new CoverHandler().getInnerCoverImage(file);
        } else if (this.kind == 1) {
            cover = new CoverHandler().getCoverImage(file);
        } else
            cover = null;
        return cover;
    }


    CoverImageSource(EpubConstants epubConstants, CacheFile file,
                     int kind) {
        this.epubConstants = epubConstants;
        this.file = file;
        this.kind = kind;
    }

}
