/*
 * Maps a file to a FileImage when its lowercased name ends with a known image extension; the
 * file's content is never looked at.
 */
package tc.tangcha.library.parser.epub;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.image.FileImage;
import tc.tangcha.library.core.mime.MimeType;

/**
 * Recognises image files by their extension.
 */
final class ImageFiles
{
		private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

		/**
		 * @return the image in file, or null when there is no file or it is no image
		 */
		static FileImage fromFile(CacheFile file)
		{
				if (file == null)
						return null;
				String name = file.getName().toLowerCase();
				for (String extension : EXTENSIONS)
				{
						// The first matching suffix wins, and "cover.JPG" matches ".jpg" because
						// of the lowercasing.
						if (name.endsWith(extension))
								return new FileImage(MimeType.IMAGE, file);
				}
				return null;
		}
}
