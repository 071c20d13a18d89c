package tc.tangcha.library.base.doc;

import java.util.HashMap;

import tc.tangcha.library.core.image.Image;

/**
 * The images of a book by the names its image elements carry.
 */
public final class ImageMap extends HashMap<String, Image>
{
}
