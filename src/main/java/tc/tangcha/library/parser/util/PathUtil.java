/*
 * Splits and decodes the paths the parsers build, where an archive entry is written as the archive
 * path, then CacheFile.ENTRY_SEPARATOR, then the entry name.
 */
package tc.tangcha.library.parser.util;

import android.net.Uri;

import tc.tangcha.library.core.file.CacheFile;

/**
 * Path helpers for files inside a book. Directories end with a separator, because callers append
 * hrefs to them directly.
 */
public final class PathUtil
{
		/**
		 * The folder of file with a trailing separator: "/b.epub:OEBPS/" for
		 * "/b.epub:OEBPS/content.opf", "/b.epub:" for an entry at the archive root.
		 */
		public static String getDirectory(CacheFile file)
		{
				String path = file.getPath();
				// Whichever comes later, the last '/' or the entry separator, ends the folder. A
				// path with neither gives "", because end is then -1.
				int end = Math.max(path.lastIndexOf('/'), path.indexOf(CacheFile.ENTRY_SEPARATOR));
				return path.substring(0, end + 1);
		}

		/**
		 * The path relative to the archive root, the key the chapters are known by; a path outside
		 * an archive stays as it is.
		 */
		public static String localPath(String path)
		{
				// With no separator indexOf gives -1, so substring(0) returns the whole path.
				return path.substring(path.indexOf(CacheFile.ENTRY_SEPARATOR) + 1);
		}

		/**
		 * Decodes %xx escapes (UTF-8) in an href; '+' stays a plus.
		 */
		public static String decodeHref(String href)
		{
				return Uri.decode(href);
		}
}
