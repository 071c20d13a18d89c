/*
 * Reads EPUB books by first finding the package file through META-INF/container.xml and then
 * handing that file to SAX handlers. MetadataHandler reads the title, author, language, subjects
 * and photo list, OpfHandler reads the chapters, and CoverImageSource reads the two covers. Every
 * public entry point calls findPackage again, so no state is kept between calls. A container that
 * is missing or unreadable makes each entry point give false or null.
 */
package tc.tangcha.library.parser.epub;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.image.ImageProxy;
import tc.tangcha.library.core.xml.XmlReader;
import tc.tangcha.library.parser.BookParser;
import tc.tangcha.library.parser.util.PathUtil;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.BookReader;

/**
 * Reads EPUB files: META-INF/container.xml names the package (OPF) file, which holds the
 * metadata, the chapters, the table of contents and the covers.
 */
public final class EpubParser extends BookParser
{
		@Override
		public boolean canParse(CacheFile file)
		{
				// The check is by extension only and ignores case, so "Book.EPUB" counts; the
				// archive is not opened here.
				return file != null && file.getPath().toLowerCase().endsWith(".epub");
		}

		/**
		 * The package file of the book, or null when the container names none that exists.
		 */
		private static CacheFile findPackage(CacheFile file)
		{
				ContainerHandler container = new ContainerHandler();
				// A path inside the archive is the archive path, then the entry separator, then
				// the entry name. A container that cannot be read, or that names no full path,
				// gives null.
				if (!container.read(CacheFile.open(file.getPath() + CacheFile.ENTRY_SEPARATOR + "META-INF/container.xml")) || container.getFullPath() == null)
						return null;
				// The full path is URL-decoded, so an escaped name such as "My%20Book.opf" opens
				// "My Book.opf".
				return CacheFile.open(file.getPath() + CacheFile.ENTRY_SEPARATOR + PathUtil.decodeHref(container.getFullPath()));
		}

		/**
		 * Reads the book's metadata into it: title, author, language, subjects as tags, and the
		 * photo list file as subtitle.
		 */
		@Override
		public boolean readMetadata(Book book)
		{
				CacheFile opf = findPackage(book.file);
				MetadataHandler metadata = new MetadataHandler();
				if (opf == null || !metadata.read(opf))
						return false;
				// A missing title keeps the title the book already has, while author and language
				// are set even when null.
				if (metadata.title != null)
						book.setTitle(metadata.title);
				book.setAuthor(metadata.author);
				book.setLanguage(metadata.language);
				for (String subject : metadata.subjects)
						book.addTag(subject);
				// The subtitle field carries the photo list path, and it is null when the manifest
				// has no .plist item.
				book.setSubtitle(metadata.photos);
				return true;
		}

		@Override
		public boolean readBook(BookReader reader)
		{
				CacheFile opf = findPackage(reader.book.file);
				if (opf == null)
						return false;
				// A book read back from the DataStore has not been through readMetadata.
				MetadataHandler metadata = new MetadataHandler();
				// A failed metadata read does not stop the book from being read; only the subtitle
				// is then left as it was.
				if (metadata.read(opf))
						reader.book.setSubtitle(metadata.photos);
				return new OpfHandler(reader).parse(opf);
		}

		/**
		 * The cover for the splash and the page: the inner "~iPhone" image.
		 */
		@Override
		public ImageProxy loadInnerCover(CacheFile file)
		{
				CacheFile opf = findPackage(file);
				// The last argument picks the cover: 0 here for the inner cover, 1 in loadCover
				// for the shelf cover.
				return opf == null ? null : new CoverImageSource(new EpubConstants(), opf, 0);
		}

		/**
		 * The cover for the shelf and shortcuts: the "my-cover-image" item.
		 */
		@Override
		public ImageProxy loadCover(CacheFile file)
		{
				CacheFile opf = findPackage(file);
				return opf == null ? null : new CoverImageSource(new EpubConstants(), opf, 1);
		}

		/**
		 * Collects the Dublin Core metadata of the package file, and the manifest item of the photo
		 * list (a file ending in ".plist").
		 */
		private static final class MetadataHandler extends XmlReader
		{
				String title;
				String author;
				String language;
				final List<String> subjects = new ArrayList<String>();
				String photos;
				/**
				 * Non-null only between the start and end of a title, creator, language or subject
				 * element, so text split over several characters() calls is joined.
				 */
				private StringBuilder text;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
				{
						// Matching is done on the lowercased local name, so the case of the
						// element name does not matter.
						String name = localName.toLowerCase();
						if (name.equals("title") || name.equals("creator") || name.equals("language") || name.equals("subject"))
								text = new StringBuilder();
						else if (name.equals("item"))
						{
								String href = attributes.getValue("href");
								// Each matching item overwrites photos, so the last .plist item in
								// the manifest wins.
								if (href != null && href.toLowerCase().endsWith(".plist"))
										photos = PathUtil.decodeHref(href);
						}
				}

				@Override
				public void characters(char[] ch, int start, int length)
				{
						if (text != null)
								text.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName)
				{
						if (text == null)
								return;
						// Blank elements are dropped, so when the first title is empty a later
						// non-empty title still counts.
						String value = text.toString().trim();
						text = null;
						if (value.length() == 0)
								return;
						String name = localName.toLowerCase();
						// The first title, creator and language count.
						if (name.equals("title") && title == null)
								title = value;
						else if (name.equals("creator") && author == null)
								author = value;
						else if (name.equals("language") && language == null)
								language = value;
						else if (name.equals("subject"))
								subjects.add(value);
				}
		}
}
