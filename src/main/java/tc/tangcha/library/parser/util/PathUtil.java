package tc.tangcha.library.parser.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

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
				int end = Math.max(path.lastIndexOf('/'), path.indexOf(CacheFile.ENTRY_SEPARATOR));
				return path.substring(0, end + 1);
		}

		/**
		 * The path relative to the archive root, the key the chapters are known by; a path outside
		 * an archive stays as it is.
		 */
		public static String localPath(String path)
		{
				return path.substring(path.indexOf(CacheFile.ENTRY_SEPARATOR) + 1);
		}

		/**
		 * Decodes %xx escapes (UTF-8) in an href; '+' stays a plus.
		 */
		public static String decodeHref(String href)
		{
				if (href.indexOf('%') < 0)
						return href;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < href.length(); i++)
				{
						char c = href.charAt(i);
						if (c == '%' && i + 2 < href.length() && Character.digit(href.charAt(i + 1), 16) >= 0 && Character.digit(href.charAt(i + 2), 16) >= 0)
						{
								bytes.write(Integer.parseInt(href.substring(i + 1, i + 3), 16));
								i += 2;
								continue;
						}
						flush(bytes, sb);
						sb.append(c);
				}
				flush(bytes, sb);
				return sb.toString();
		}

		private static void flush(ByteArrayOutputStream bytes, StringBuilder sb)
		{
				if (bytes.size() > 0)
				{
						try
						{
								sb.append(bytes.toString("UTF-8"));
						}
						catch (UnsupportedEncodingException e)
						{
								throw new IllegalStateException(e);
						}
						bytes.reset();
				}
		}
}
