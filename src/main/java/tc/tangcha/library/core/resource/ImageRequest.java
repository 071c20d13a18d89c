/*
 * An immutable description of an image's bytes inside a file; the request type is not kept, and
 * the decoder gets the file, the offset and the length.
 */
package tc.tangcha.library.core.resource;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.type.RequestType;

/**
 * An image that lies at an offset in a file and runs for a number of bytes (to the end of the
 * file when the length is not positive).
 */
public final class ImageRequest {
	public final CacheFile file;
	public final int offset;
	public final int length;

	/**
	 * @param type where the data lies; FILE is the only kind
	 */
	public ImageRequest(RequestType type, CacheFile file, int offset, int length) {
		this.file = file;
		this.offset = offset;
		this.length = length;
	}
}
