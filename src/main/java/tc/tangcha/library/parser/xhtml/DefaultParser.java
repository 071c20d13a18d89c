/*
 * Acts as the SAX handler for one chapter at a time and feeds a shared BookTextHandler.
 * startElement and endElement keep a stack of what each open element pushed, so every style byte,
 * label flag and note selection is undone at the matching end tag. Text arrives through
 * characters, which folds white space outside pre, and through skippedEntity, which maps common
 * HTML entities. One instance is reused for every chapter through readFile. anchorNames is shared,
 * so a link to a chapter not yet read already gets that chapter's index.
 */
package tc.tangcha.library.parser.xhtml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.image.FileImage;
import tc.tangcha.library.core.mime.MimeType;
import tc.tangcha.library.core.xml.XmlReader;
import tc.tangcha.library.parser.util.PathUtil;
import tc.tangcha.library.text.model.TextKind;
import tc.tangcha.model.book.BookNode;
import tc.tangcha.model.book.BookTextHandler;

/**
 * Reads one XHTML chapter into the book's text model. Block elements make paragraphs, inline
 * styles and links become controls, every id becomes a label, images become elements, and the
 * bodies of footnotes (epub:type footnote, endnote, rearnote) go into sub-models that the note
 * links (epub:type noteref) name. An element of class "gallery" marks a photo gallery: its title
 * names it and its data-photo-index gives its first photo.
 */
public final class DefaultParser extends XmlReader
{
		/**
		 * The namespace of epub:type, which is read to find notes and note references.
		 */
		private static final String OPS = "http://www.idpf.org/2007/ops";

		/** Style kind of each element; -1 for a block that has no style of its own. */
		private static final Map<String, Byte> BLOCKS = new HashMap<String, Byte>();
		private static final Map<String, Byte> INLINES = new HashMap<String, Byte>();
		/** HTML entities the XML parser leaves to skippedEntity. */
		private static final Map<String, Character> ENTITIES = new HashMap<String, Character>();

		static
		{
				// Blocks close the current paragraph, so "br" ends a paragraph here instead of
				// adding a line break.
				for (String name : new String[]{"p", "div", "li", "dt", "dd", "blockquote", "tr", "section", "article", "header", "footer", "figure", "figcaption", "table", "ul", "ol", "dl", "address", "hr", "aside", "nav", "body", "pre", "br"})
						BLOCKS.put(name, (byte) -1);
				BLOCKS.put("center", TextKind.CENTER);
				// h1 to h6 map to consecutive kinds starting at TextKind.H1.
				for (int i = 0; i < 6; i++)
						BLOCKS.put("h" + (i + 1), (byte) (TextKind.H1 + i));
				for (String name : new String[]{"b", "strong"})
						INLINES.put(name, TextKind.BOLD);
				for (String name : new String[]{"i", "em", "cite", "var", "dfn"})
						INLINES.put(name, TextKind.ITALIC);
				for (String name : new String[]{"u", "ins"})
						INLINES.put(name, TextKind.UNDERLINE);
				for (String name : new String[]{"s", "strike", "del"})
						INLINES.put(name, TextKind.STRIKE);
				INLINES.put("sub", TextKind.SUB);
				INLINES.put("sup", TextKind.SUP);
				INLINES.put("small", TextKind.SMALL);
				// The names and the chars string are paired by position, so both must keep the
				// same length and order.
				String[] names = {"nbsp", "ensp", "emsp", "thinsp", "ndash", "mdash", "hellip", "lsquo", "rsquo", "ldquo", "rdquo", "laquo", "raquo", "middot", "bull", "copy", "reg", "trade", "deg", "times"};
				String chars = "\u00a0\u2002\u2003\u2009\u2013\u2014\u2026\u2018\u2019\u201c\u201d\u00ab\u00bb\u00b7\u2022\u00a9\u00ae\u2122\u00b0\u00d7";
				for (int i = 0; i < names.length; i++)
						ENTITIES.put(names[i], chars.charAt(i));
		}

		private final BookTextHandler builder;
		/** Chapter file index by path inside the archive, shared by all chapters of a book. */
		private final TreeMap anchorNames;

		private CacheFile file;
		/**
		 * Alias of the chapter being read followed by one more character, which resolve drops to
		 * get the alias back.
		 */
		private String referencePrefix;
		/** Inside body and outside head, script and style. */
		private boolean inBody;
		/**
		 * Number of open elements inside a script or style in body, whose text and tags are
		 * ignored.
		 */
		private int skipDepth;
		/**
		 * Nesting depth of pre, so white space stays kept until the outermost pre closes.
		 */
		private int preDepth;
		/** The kind each open element pushed, or null. */
		private final ArrayList<Object> open = new ArrayList<Object>();
		/** Depth of the open footnote body, or -1. */
		private int noteDepth = -1;
		/** The last character given to the paragraph was a space, or the paragraph is new. */
		private boolean lastSpace;
		/** Characters given to the open paragraph. */
		private int paragraphChars;
		/**
		 * Grows to the longest characters() run seen and is then reused.
		 */
		private char[] buffer = new char[256];

		public DefaultParser(BookTextHandler builder, TreeMap anchorNames)
		{
				this.builder = builder;
				this.anchorNames = anchorNames;
		}

		/**
		 * The file index of the chapter at localPath as a string, the prefix of its labels. A path
		 * gets the next index when first named (by a link to it or when it is read).
		 */
		public String aliasFor(String localPath)
		{
				Integer index = (Integer) anchorNames.get(localPath);
				if (index == null)
				{
						// A new path gets the next free index: the first chapter named gets "0",
						// the next "1". The map only grows, so an index is never reused.
						index = anchorNames.size();
						anchorNames.put(localPath, index);
				}
				return index.toString();
		}

		/**
		 * Reads the chapter; its ids become labels referencePrefix + id. The root model is
		 * selected again at the end.
		 */
		public void readFile(CacheFile file, String referencePrefix)
		{
				this.file = file;
				this.referencePrefix = referencePrefix;
				read(file);
				// Ends any paragraph the file left open, and resets preserveSpace in case a pre
				// was never closed.
				builder.closeParagraph();
				builder.preserveSpace = false;
				builder.selectRootNode();
		}

		/**
		 * The label an href points at: "index#id" of the chapter file, or the chapter's own index.
		 */
		private String resolve(String href)
		{
				int sign = href.indexOf('#');
				String path = sign < 0 ? href : href.substring(0, sign);
				String fragment = sign < 0 ? null : href.substring(sign + 1);
				String alias;
				// An href of only "#id" points into the current chapter.
				if (path.length() == 0)
						alias = referencePrefix.substring(0, referencePrefix.length() - 1);
				else
						alias = aliasFor(PathUtil.localPath(CacheFile.fromPath(PathUtil.getDirectory(file) + PathUtil.decodeHref(path)).getPath()));
				return fragment == null ? alias : alias + "#" + fragment;
		}

		/**
		 * Splits on white space, so "footnote aside" has the token "footnote"; a null value has no
		 * tokens.
		 */
		private static boolean hasToken(String value, String token)
		{
				if (value != null)
				{
						for (String t : value.trim().split("\\s+"))
						{
								if (t.equals(token))
										return true;
						}
				}
				return false;
		}

		private void openParagraph()
		{
				builder.openParagraph();
				// A new paragraph counts as if after a space, so its leading white space is
				// dropped.
				lastSpace = true;
				paragraphChars = 0;
		}

		private void append(char[] chars, int length)
		{
				if (!builder.paragraphOpen)
						openParagraph();
				builder.appendCharsRange(chars, 0, length);
				// paragraphChars is the offset that id labels record in labelOffsets.
				paragraphChars += length;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
		{
				String name = localName.toLowerCase();
				if (name.equals("body"))
						inBody = true;
				// Every element, skipped or not, pushes one entry on open, so endElement can
				// always pop. Elements outside body are not counted in skipDepth.
				if (!inBody || skipDepth > 0 || name.equals("script") || name.equals("style"))
				{
						skipDepth += inBody ? 1 : 0;
						open.add(null);
						return;
				}
				String type = attributes.getValue(OPS, "type");
				String id = attributes.getValue("id");
				Object pushed = null;
				// Only an outermost note with an id starts a sub-model; its content goes to the
				// node named by its label until that element closes.
				if (noteDepth < 0 && id != null && (hasToken(type, "footnote") || hasToken(type, "endnote") || hasToken(type, "rearnote")))
				{
						builder.closeParagraph();
						builder.selectNode(referencePrefix + id);
						// The stack size before this element is pushed equals the size endElement
						// sees after popping it.
						noteDepth = open.size();
				}
				else if (BLOCKS.containsKey(name))
				{
						builder.closeParagraph();
						byte kind = BLOCKS.get(name);
						// Only styled blocks push a kind; plain blocks push null, so their end tag
						// pops no byte.
						if (kind >= 0)
						{
								builder.appendByte(kind);
								pushed = kind;
						}
						if (name.equals("pre"))
						{
								preDepth++;
								builder.preserveSpace = true;
						}
				}
				else if (INLINES.containsKey(name))
				{
						byte kind = INLINES.get(name);
						builder.appendByte(kind);
						builder.setLabelFlag(kind, true);
						pushed = kind;
				}
				else if (name.equals("a") && attributes.getValue("href") != null)
				{
						String href = attributes.getValue("href");
						byte kind;
						String label;
						// An href with a colon after its first character counts as a URL (such as
						// "http:" or "mailto:"); "ch1.xhtml" and "#n1" are internal.
						if (href.indexOf(':') > 0)
						{
								kind = TextKind.URL_LINK;
								label = href;
						}
						else
						{
								kind = hasToken(type, "noteref") ? TextKind.NOTE_LINK : TextKind.INTERNAL_LINK;
								label = resolve(href);
						}
						builder.startLabel(kind, label);
						// A link is pushed as a one-byte array, not a Byte, so endElement clears
						// its flag without popping a style byte.
						pushed = new byte[]{kind};
				}
				else if (name.equals("td") || name.equals("th"))
						characters(new char[]{' '}, 0, 1);
				else if (name.equals("img") || name.equals("image"))
				{
						// An SVG image element gives its source in xlink:href instead of src.
						String src = name.equals("img") ? attributes.getValue("src") : attributes.getValue("http://www.w3.org/1999/xlink", "href");
						CacheFile image = src == null ? null : CacheFile.open(PathUtil.getDirectory(file) + PathUtil.decodeHref(src));
						if (image != null)
						{
								String imageName = PathUtil.localPath(image.getPath());
								// The image is named by its archive-relative path, which also keys
								// its registered style.
								builder.addElement(imageName, (short) 0, false);
								builder.registerStyle(imageName, new FileImage(MimeType.IMAGE, image));
								// After an image, the next white space gives a space instead of
								// being dropped.
								lastSpace = false;
						}
				}
				if (hasToken(attributes.getValue("class"), "gallery"))
				{
						BookNode node = new BookNode();
						node.title = attributes.getValue("title");
						String first = attributes.getValue("data-photo-index");
						// A missing index gives 0, and a value that is not a number throws
						// NumberFormatException.
						node.firstPhotoIndex = first == null ? 0 : Integer.parseInt(first.trim());
						builder.context.addListener(node);
				}
				if (id != null)
				{
						String label = referencePrefix + id;
						// Records where the id falls: the characters already given to the open
						// paragraph, or 0 when the id comes before any paragraph text. SmilReader
						// reads these offsets.
						builder.labelOffsets.put(label, builder.paragraphOpen ? paragraphChars : 0);
						builder.addLabel(label);
				}
				open.add(pushed);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
		{
				String name = localName.toLowerCase();
				// The pop comes before any check so that it matches the push made for every start
				// tag.
				Object pushed = open.remove(open.size() - 1);
				if (skipDepth > 0)
				{
						skipDepth--;
						return;
				}
				if (!inBody)
						return;
				// This matches the note's own end tag, because noteDepth was the stack size before
				// the note was pushed.
				if (noteDepth == open.size())
				{
						builder.closeParagraph();
						builder.selectRootNode();
						noteDepth = -1;
				}
				else if (BLOCKS.containsKey(name))
				{
						builder.closeParagraph();
						if (pushed != null)
								builder.popByte();
						if (name.equals("pre") && --preDepth == 0)
								builder.preserveSpace = false;
				}
				else if (pushed instanceof Byte)
				{
						builder.setLabelFlag((Byte) pushed, false);
						builder.popByte();
				}
				else if (pushed instanceof byte[])
						builder.setLabelFlag(((byte[]) pushed)[0], false);
				// Once body closes, later text and elements are ignored again.
				if (name.equals("body"))
						inBody = false;
		}

		/**
		 * Outside pre, runs of white space become one space, and a paragraph starts with no space.
		 */
		@Override
		public void characters(char[] ch, int start, int length)
		{
				if (!inBody || skipDepth > 0 || length == 0)
						return;
				if (preDepth > 0)
				{
						// Inside pre, text is passed on as it stands, line breaks and runs of
						// spaces included.
						if (buffer.length < length)
								buffer = new char[length];
						System.arraycopy(ch, start, buffer, 0, length);
						append(buffer, length);
						return;
				}
				// Starting with space true at a paragraph start drops leading white space. For
				// example, "  a \n b " after "x" becomes " a b ", and the trailing space is
				// remembered in lastSpace.
				boolean space = !builder.paragraphOpen || lastSpace;
				int count = 0;
				if (buffer.length < length)
						buffer = new char[length];
				for (int i = start; i < start + length; i++)
				{
						char c = ch[i];
						if (Character.isWhitespace(c))
						{
								if (!space)
										buffer[count++] = ' ';
								space = true;
						}
						else
						{
								buffer[count++] = c;
								space = false;
						}
				}
				// A run that folds to nothing leaves lastSpace as it was.
				if (count > 0)
				{
						append(buffer, count);
						lastSpace = space;
				}
		}

		@Override
		public void skippedEntity(String name)
		{
				// Entities not in the table are dropped.
				Character c = ENTITIES.get(name);
				if (c != null)
						characters(new char[]{c.charValue()}, 0, 1);
		}
}
