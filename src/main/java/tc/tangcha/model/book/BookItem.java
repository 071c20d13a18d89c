/*
 * Mutable record of a store book. The shelf fields are public and set through a chain of
 * constructors. The download status and progress are volatile, so a write from one thread is seen
 * by readers on other threads.
 */
package tc.tangcha.model.book;

/**
 * A book of the store: what the shelf shows for it and, while it is queued, its download. The
 * queue keeps items with Kryo, field by field.
 */
public final class BookItem
{
		/** The store id; a downloaded book keeps it as its created time. */
		public long id;
		/** 0 for a free book. */
		public int tier;
		public String version;
		public String minVersion;
		public String title;
		public String author;
		public String coverUrl;
		/** The bundle, shown under the title on the shelf. */
		public String tags;
		/** In bytes. */
		public int fileSize;
		public String price;
		/**
		 * Starts as PENDING under every constructor, including the no-argument one, until
		 * something sets it.
		 */
		private volatile DownloadStatus status = DownloadStatus.PENDING;
		/** Percent done while downloading. */
		private volatile int progress;

		/** For Kryo. */
		public BookItem()
		{
		}

		public BookItem(long id, int tier, String version, String minVersion, String title, String author, String coverUrl, String tags, int fileSize)
		{
				// Chains to the seven-argument constructor, which chains to the four-argument one
				// with a null price; tier and fileSize are set only here and otherwise stay 0.
				this(id, version, minVersion, title, author, coverUrl, tags);
				this.tier = tier;
				this.fileSize = fileSize;
		}

		public BookItem(long id, String version, String minVersion, String title, String author, String coverUrl, String tags)
		{
				this(id, title, author, null);
				this.version = version;
				this.minVersion = minVersion;
				this.coverUrl = coverUrl;
				this.tags = tags;
		}

		public BookItem(long id, String title, String author, String price)
		{
				this.id = id;
				this.title = title;
				this.author = author;
				this.price = price;
		}

		public DownloadStatus getStatus()
		{
				return status;
		}

		public void setStatus(DownloadStatus status)
		{
				this.status = status;
		}

		public int getProgress()
		{
				return progress;
		}

		public void setProgress(int progress)
		{
				this.progress = progress;
		}
}
