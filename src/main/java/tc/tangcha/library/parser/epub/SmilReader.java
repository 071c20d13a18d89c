/*
 * Reads one SMIL file per parse and needs the chapters to be read first, because it looks up their
 * labels, paragraphs and text model. Each par is resolved to a label through anchorNames and the
 * builder's link context. Its clip is filed in the audio index under the paragraph and remembered
 * with the character offset of its fragment. endDocument then turns the remembered clips into
 * colour spans, using the laid-out text to map character offsets to element indexes. directory and
 * anchorNames must be set before reading.
 */
package tc.tangcha.library.parser.epub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.xml.sax.Attributes;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.xml.XmlReader;
import tc.tangcha.library.parser.util.PathUtil;
import tc.tangcha.library.text.layout.PageOffset;
import tc.tangcha.library.text.layout.PagePosition;
import tc.tangcha.library.text.layout.TextElement;
import tc.tangcha.library.text.layout.TextWord;
import tc.tangcha.library.text.model.TextModel;
import tc.tangcha.library.text.model.TextParagraph;
import tc.tangcha.model.book.Audio;
import tc.tangcha.model.book.AudioEntry;
import tc.tangcha.model.book.AudioIndex;
import tc.tangcha.model.book.BookTextHandler;
import tc.tangcha.model.book.LinkTarget;

/**
 * Reads a SMIL media overlay. Each par ties a text fragment (the label of an id) to a clip of an
 * audio file: the clip becomes an Audio listed under the fragment's paragraph, and a span from
 * the fragment to the next fragment (or the end of the paragraph) that the reader colours while
 * the clip plays. Clock values are read in milliseconds.
 */
final class SmilReader extends XmlReader
{
		private final BookTextHandler builder;
		/** Folder of the SMIL file, to resolve audio sources. */
		String directory;
		/** The same folder inside the archive, where the text sources lie. */
		String localDirectory;
		/** Chapter file index by path inside the archive. */
		Map anchorNames;

		private String textSrc;
		private String audioSrc;
		private String clipBegin;
		private String clipEnd;
		/** The clips of this file in text order, each with its paragraph and offset. */
		private final ArrayList<Object[]> clips = new ArrayList<Object[]>();

		SmilReader(BookTextHandler builder)
		{
				this.builder = builder;
		}

		@Override
		public void startDocument()
		{
				// clips belongs to one file, so clearing it here keeps spans from an earlier SMIL
				// file from being built twice.
				clips.clear();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
		{
				if (localName.equals("par"))
						textSrc = audioSrc = clipBegin = clipEnd = null;
				else if (localName.equals("text"))
						textSrc = attributes.getValue("src");
				else if (localName.equals("audio"))
				{
						audioSrc = attributes.getValue("src");
						clipBegin = attributes.getValue("clipBegin");
						clipEnd = attributes.getValue("clipEnd");
				}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
		{
				if (!localName.equals("par") || textSrc == null || audioSrc == null)
						return;
				// For example, "chapter1.xhtml#p3" splits into the path "chapter1.xhtml" and the
				// fragment "#p3".
				int sign = textSrc.indexOf('#');
				// localDirectory + src with "." and ".." folded, as CacheFile does for the entry.
				String path = PathUtil.localPath(CacheFile.fromPath(directory + PathUtil.decodeHref(sign < 0 ? textSrc : textSrc.substring(0, sign))).getPath());
				// A text source that is not a chapter known to anchorNames has no index, and its
				// par is dropped.
				Integer fileIndex = (Integer) anchorNames.get(path);
				if (fileIndex == null)
						return;
				// Labels follow DefaultParser's scheme: chapter index 2 with "#p3" gives "2#p3",
				// and a source with no fragment gives the bare "2".
				String label = sign < 0 ? fileIndex.toString() : fileIndex + textSrc.substring(sign);
				LinkTarget target = builder.context.lookup(label);
				CacheFile audioFile = CacheFile.open(directory + PathUtil.decodeHref(audioSrc));
				// Clips in notes are not read along.
				if (target == null || target.modelId != null || audioFile == null)
						return;
				// A missing clipBegin starts the clip at 0, and a missing clipEnd leaves it
				// open-ended at Integer.MAX_VALUE.
				int begin = clipBegin == null ? 0 : parseClock(clipBegin);
				int end = clipEnd == null ? Integer.MAX_VALUE : parseClock(clipEnd);
				Audio audio = new Audio(begin, end, audioFile);
				AudioIndex index = builder.context.audioIndex;
				// One TreeSet per paragraph is created the first time a clip falls in that
				// paragraph.
				TreeSet entries = (TreeSet) index.spansByPage.get(target.paragraphIndex);
				if (entries == null)
				{
						entries = new TreeSet();
						index.spansByPage.put(target.paragraphIndex, entries);
				}
				entries.add(new AudioEntry(index, begin, audio));
				// The offset is the character count DefaultParser recorded for the label; a label
				// with no recorded offset counts from the start of the paragraph.
				Integer offset = (Integer) builder.labelOffsets.get(label);
				clips.add(new Object[]{audio, target.paragraphIndex, offset == null ? 0 : offset});
		}

		/**
		 * Gives each clip its span: from its fragment to the next one in the same paragraph, or to
		 * the end of the paragraph.
		 */
		@Override
		public void endDocument()
		{
				TextModel model = builder.context.textCache;
				for (int i = 0; i < clips.size(); i++)
				{
						Object[] clip = clips.get(i);
						int paragraph = (Integer) clip[1];
						PagePosition from = new PagePosition(paragraph, elementAt(model, paragraph, (Integer) clip[2]), 0);
						Object[] next = i + 1 < clips.size() ? clips.get(i + 1) : null;
						// The span ends at the next clip's element only when that clip is in the
						// same paragraph and further on; otherwise it runs to the start of the
						// next paragraph. For example, clips at offsets 0 and 40 in paragraph 5
						// give spans from (5, element at 0) to (5, element at 40), and from (5,
						// element at 40) to (6, 0, 0).
						PagePosition to = next != null && (Integer) next[1] == paragraph && (Integer) next[2] > (Integer) clip[2]
										? new PagePosition(paragraph, elementAt(model, paragraph, (Integer) next[2]), 0)
										: new PagePosition(paragraph + 1, 0, 0);
						// addSpan finds the audio by its place among the paragraph's clips.
						int place = 0;
						// Counts the entries before the one whose Audio is this clip's, compared
						// by identity. The set always exists, because endElement created it for
						// every remembered clip.
						for (Iterator it = ((TreeSet) builder.context.audioIndex.spansByPage.get(paragraph)).iterator(); it.hasNext() && ((AudioEntry) it.next()).second != clip[0];)
								place++;
						builder.context.audioIndex.addSpan(from, to, place);
				}
		}

		/**
		 * The index of the first element of the paragraph's layout that starts at or after offset
		 * characters of its text.
		 */
		private static int elementAt(TextModel model, int paragraph, int offset)
		{
				// The offset counts text characters only. before sums the lengths of the text
				// entries already passed, and wordOffset - entryStart is the word's place in the
				// current entry. For example, with entries of 10 and 20 chars, a word at 3 in the
				// second entry sits at 13.
				PageOffset cursor = PageOffset.create(model, paragraph);
				TextParagraph.Entries entries = model.getParagraph(paragraph).entries();
				int before = 0;
				int entryStart = -1;
				int entryEnd = -1;
				for (int i = 0; i < cursor.getElementCount(); i++)
				{
						TextElement element = cursor.getElement(i);
						if (!(element instanceof TextWord))
								continue;
						int wordOffset = ((TextWord) element).offset;
						// The words come in the order of the text entries that hold them.
						while (wordOffset < entryStart || wordOffset >= entryEnd)
						{
								if (entryEnd >= 0)
										before += entryEnd - entryStart;
								if (!nextText(entries))
										return cursor.getElementCount();
								entryStart = entries.getTextOffset();
								entryEnd = entryStart + entries.getTextLength();
						}
						if (before + wordOffset - entryStart >= offset)
								return i;
				}
				return cursor.getElementCount();
		}

		private static boolean nextText(TextParagraph.Entries entries)
		{
				while (entries.next())
				{
						// Only TEXT entries are counted, so controls and images add nothing to the
						// offset.
						if (entries.getType() == TextParagraph.TEXT)
								return true;
				}
				return false;
		}

		/**
		 * Reads a SMIL clock value: "h:mm:ss.fff", "mm:ss.fff", or a number with the unit h, min,
		 * s or ms (seconds when there is none), optionally after "npt=".
		 */
		static int parseClock(String value)
		{
				String v = value.trim();
				if (v.startsWith("npt="))
						v = v.substring(4);
				// For example, "01:02.5" is 62.5 s, "1:00:00" is 3600 s, "1.5min" is 90 s and
				// "250ms" is 0.25 s, returned as 62500, 3600000, 90000 and 250. A malformed number
				// throws NumberFormatException.
				double seconds;
				if (v.indexOf(':') >= 0)
				{
						seconds = 0;
						for (String part : v.split(":"))
								seconds = seconds * 60 + Double.parseDouble(part);
				}
				else if (v.endsWith("ms"))
						seconds = Double.parseDouble(v.substring(0, v.length() - 2)) / 1000;
				else if (v.endsWith("min"))
						seconds = Double.parseDouble(v.substring(0, v.length() - 3)) * 60;
				else if (v.endsWith("h"))
						seconds = Double.parseDouble(v.substring(0, v.length() - 1)) * 3600;
				else if (v.endsWith("s"))
						seconds = Double.parseDouble(v.substring(0, v.length() - 1));
				else
						seconds = Double.parseDouble(v);
				return (int) Math.round(seconds * 1000);
		}
}
