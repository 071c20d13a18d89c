/*
 * Gives one way to test for and read the reader's files, whatever their source. fromPath and open
 * pick the kind from the path: PlainFile reads the disk, ArchiveEntry reads through a shared cache
 * of open ZipFiles, and AssetFile reads the application's assets. Equality, hash and string form
 * use only the path, so the path can serve as a map key.
 */
package tc.tangcha.library.core.file;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tc.tangcha.library.android.base.BaseApplication;
import tc.tangcha.library.base.io.FileStorage;

/**
 * A file the reader opens: a plain file, an entry inside a zip archive (the EPUB) or an asset of
 * the application. An entry's path is the archive path, ':' and the entry name, one string, so
 * callers can join paths with '+'. Files are equal when their paths are.
 */
public abstract class CacheFile
{
	/** Stands between the archive path and the entry name. */
	public static final char ENTRY_SEPARATOR = ':';

	protected final String path;

	CacheFile(String path)
	{
		this.path = path;
	}

	/**
	 * A plain file or, when the path holds the separator, an archive entry. Null only for a
	 * null path; the file need not exist.
	 */
	public static CacheFile fromPath(String path)
	{
		if (path == null)
			return null;
		// The first ':' splits the path, and it must not be the first character:
		// "/books/b.epub:OEBPS/c.html" gives archive "/books/b.epub" and entry "OEBPS/c.html",
		// while ":x" stays a plain file.
		int separator = path.indexOf(ENTRY_SEPARATOR);
		if (separator > 0)
			return new ArchiveEntry(path.substring(0, separator), path.substring(separator + 1));
		return new PlainFile(path);
	}

	/**
	 * Like fromPath, but null when there is no such file. Entry names are matched ignoring case
	 * when no entry has the exact name.
	 */
	public static CacheFile open(String path)
	{
		CacheFile file = fromPath(path);
		return file != null && file.exists() ? file : null;
	}

	/**
	 * An asset of the application, e.g. "fonts/XinGothic.otf"; its path is the asset path.
	 */
	public static CacheFile forAsset(String assetPath)
	{
		return new AssetFile(assetPath);
	}

	public final String getPath()
	{
		return path;
	}

	/** The string a media player opens; the path. */
	public final String getUri()
	{
		return path;
	}

	/** The last segment of the path. */
	public String getName()
	{
		// With no '/', lastIndexOf gives -1 and the whole path is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public abstract boolean exists();

	public abstract InputStream openStream() throws IOException;

	/** The file on disk, or null for an archive entry or an asset. */
	public File getLocalFile()
	{
		return null;
	}

	/** The volume the file lives on, or null when it cannot go away. */
	public FileStorage getStorage()
	{
		return null;
	}

	/**
	 * Copies the content into target, which must be a plain file. A failure is only logged.
	 */
	public final void copyTo(CacheFile target)
	{
		byte[] buffer = new byte[8192];
		// Both streams close when the block ends, also on failure; target.getLocalFile() must not
		// be null, so target must be a plain file.
		try (InputStream in = openStream(); OutputStream out = new FileOutputStream(target.getLocalFile()))
		{
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
		}
		catch (IOException e)
		{
			Log.e("Tangcha.CacheFile", "Cannot copy " + path + " to " + target.path, e);
		}
	}

	@Override
	public final boolean equals(Object o)
	{
		return this == o || (o instanceof CacheFile && path.equals(((CacheFile) o).path));
	}

	@Override
	public final int hashCode()
	{
		return path.hashCode();
	}

	@Override
	public final String toString()
	{
		return path;
	}

	private static final class PlainFile extends CacheFile
	{
		PlainFile(String path)
		{
			super(path);
		}

		@Override
		public boolean exists()
		{
			return new File(path).isFile();
		}

		@Override
		public InputStream openStream() throws IOException
		{
			return new FileInputStream(path);
		}

		@Override
		public File getLocalFile()
		{
			return new File(path);
		}

		@Override
		public FileStorage getStorage()
		{
			// A prefix match on the external storage directory; any other path counts as storage
			// that stays.
			return path.startsWith(Environment.getExternalStorageDirectory().getPath()) ? FileStorage.EXTERNAL : null;
		}
	}

	/**
	 * An entry of a zip archive. The archives stay open, one per path, until the file on disk
	 * changes.
	 */
	private static final class ArchiveEntry extends CacheFile
	{
		/**
		 * Shared by all entries and guarded by synchronizing on archives; stamps holds, per
		 * archive path, the file state the open ZipFile was made from.
		 */
		private static final Map<String, ZipFile> archives = new HashMap<String, ZipFile>();
		private static final Map<String, Long> stamps = new HashMap<String, Long>();

		private final String archivePath;
		private final String name;

		ArchiveEntry(String archivePath, String name)
		{
			// The stored path carries the normalized name, so entries written differently but
			// naming the same thing are equal; name is then cut from that path after the
			// separator.
			super(archivePath + ENTRY_SEPARATOR + normalize(name));
			this.archivePath = archivePath;
			this.name = path.substring(archivePath.length() + 1);
		}

		/**
		 * Drops "." and resolves ".." segments, so that hrefs relative to a chapter find their
		 * entry: "OEBPS/Text/../Images/a.jpg" becomes "OEBPS/Images/a.jpg".
		 */
		private static String normalize(String name)
		{
			ArrayList<String> parts = new ArrayList<String>();
			for (String part : name.split("/"))
			{
				// Empty segments come from doubled, leading or trailing slashes and are dropped
				// together with ".".
				if (part.length() == 0 || part.equals("."))
					continue;
				if (part.equals(".."))
				{
					// A ".." with nothing before it is dropped: "../a.jpg" becomes "a.jpg".
					if (!parts.isEmpty())
						parts.remove(parts.size() - 1);
				}
				else
					parts.add(part);
			}
			StringBuilder sb = new StringBuilder();
			for (String part : parts)
			{
				if (sb.length() > 0)
					sb.append('/');
				sb.append(part);
			}
			// A trailing slash marks a directory, which PathUtil.getDirectory gives.
			if (name.endsWith("/") && sb.length() > 0)
				sb.append('/');
			return sb.toString();
		}

		private static ZipFile archive(String archivePath) throws IOException
		{
			File file = new File(archivePath);
			synchronized (archives)
			{
				ZipFile zip = archives.get(archivePath);
				Long stamp = stamps.get(archivePath);
				// A change in modification time or length changes this stamp, so a rewritten
				// archive is reopened instead of read through the old ZipFile.
				long current = file.lastModified() ^ file.length();
				// A cached archive with an unknown or stale stamp is closed before a new one is
				// opened.
				if (zip != null && (stamp == null || stamp.longValue() != current))
				{
					zip.close();
					zip = null;
				}
				if (zip == null)
				{
					zip = new ZipFile(file);
					archives.put(archivePath, zip);
					stamps.put(archivePath, current);
				}
				return zip;
			}
		}

		private ZipEntry findEntry(ZipFile zip)
		{
			// The exact name is tried first; only then are all entries scanned, and the first
			// whose name matches ignoring case is returned.
			ZipEntry entry = zip.getEntry(name);
			if (entry == null)
			{
				for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
				{
					ZipEntry candidate = e.nextElement();
					if (candidate.getName().equalsIgnoreCase(name))
						return candidate;
				}
			}
			return entry;
		}

		@Override
		public String getName()
		{
			// Without this override the name would come from the whole path; for
			// "/books/b.epub:Text/c.html" it gives "c.html".
			return name.substring(name.lastIndexOf('/') + 1);
		}

		@Override
		public boolean exists()
		{
			try
			{
				// A missing archive file answers false without opening anything; an archive that
				// cannot be opened also answers false.
				return new File(archivePath).isFile() && findEntry(archive(archivePath)) != null;
			}
			catch (IOException e)
			{
				return false;
			}
		}

		@Override
		public InputStream openStream() throws IOException
		{
			ZipFile zip = archive(archivePath);
			ZipEntry entry = findEntry(zip);
			if (entry == null)
				throw new IOException("No entry " + name + " in " + archivePath);
			return zip.getInputStream(entry);
		}

		@Override
		public FileStorage getStorage()
		{
			// An entry lives on the volume of its archive file.
			return new PlainFile(archivePath).getStorage();
		}
	}

	/**
	 * A file of the application's assets.
	 */
	private static final class AssetFile extends CacheFile
	{
		AssetFile(String path)
		{
			super(path);
		}

		@Override
		public boolean exists()
		{
			try
			{
				// Opening and closing a stream is the only test, so an asset that cannot be opened
				// counts as missing.
				openStream().close();
				return true;
			}
			catch (IOException e)
			{
				return false;
			}
		}

		@Override
		public InputStream openStream() throws IOException
		{
			// Needs BaseApplication.instance; the path is relative to the assets root.
			return BaseApplication.instance.getAssets().open(path);
		}
	}
}
