/*
 * Builds the sections of an NCX table of contents while the SAX parse runs. A stack of open
 * navPoints gives each new section its depth, and the top of that stack receives the label text
 * and the content src. Elements outside navMap are ignored, so entries in a pageList or navList
 * add nothing. localPrefix must be set before parsing, because it is put before every src.
 */
package tc.tangcha.library.parser.epub;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;

import tc.tangcha.library.core.xml.XmlReader;
import tc.tangcha.library.parser.util.PathUtil;
import tc.tangcha.model.book.BookTextHandler;

/**
 * Reads the navMap of an NCX table of contents into sections, in document order: each navPoint
 * is a section whose depth is its nesting (0 at the top), with the text of its navLabel and the
 * src of its content.
 */
final class NcxHandler extends XmlReader
{
		/** Put before each href, so it is a path inside the archive. */
		String localPrefix;
		/** Section by its running number. */
		final Map sections = new TreeMap();

		/** The navPoints open around the current element. */
		private final ArrayList<Section> points = new ArrayList<Section>();
		private boolean inNavMap;
		private StringBuilder text;

		/**
		 * The sections are read back by the OPF handler, which owns the builder.
		 */
		NcxHandler(BookTextHandler builder)
		{
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
		{
				if (localName.equals("navMap"))
						inNavMap = true;
				else if (!inNavMap)
						return;
				else if (localName.equals("navPoint"))
				{
						// The index is the count of sections so far and the depth is the number of
						// navPoints still open. For example, a navPoint nested in the first
						// top-level one gets index 1, depth 1.
						Section section = new Section(sections.size(), points.size());
						sections.put(section.index, section);
						points.add(section);
				}
				else if (localName.equals("text") && !points.isEmpty())
						text = new StringBuilder();
				else if (localName.equals("content") && !points.isEmpty() && attributes.getValue("src") != null)
						points.get(points.size() - 1).href = localPrefix + PathUtil.decodeHref(attributes.getValue("src"));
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
				if (localName.equals("text") && text != null)
				{
						Section section = points.get(points.size() - 1);
						// Text from several text elements of one section is joined and then
						// trimmed.
						section.text = (section.text + text.toString()).trim();
						text = null;
				}
				else if (localName.equals("navPoint") && inNavMap)
						points.remove(points.size() - 1);
				else if (localName.equals("navMap"))
						inNavMap = false;
		}
}
