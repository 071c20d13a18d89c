/*
 * Immutable gallery entry: the caption and both image paths are fixed at construction and exposed
 * as public final fields.
 */
package tc.tangcha.model.book;

/**
 * One photo of the book's gallery: its caption, the image for the natural (portrait) orientation
 * and, if there is one, the image for the rotated (landscape) orientation.
 */
public final class Page
{
		public final String title;
		public final String naturalPath;
		public final String rotatedPath;

		public Page(String title, String naturalPath, String rotatedPath)
		{
				this.title = title;
				this.naturalPath = naturalPath;
				this.rotatedPath = rotatedPath;
		}
}
