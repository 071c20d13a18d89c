/*
 * Turns parser callbacks into paragraphs of the selected TextNode and into table-of-contents
 * segments. Paragraph text gathers in charBuffer and is flushed into currentNode before any
 * control, label or element, so the order in the node follows the order of calls. byteBuffer acts
 * as a stack of active control kinds and, with the remembered label, is replayed by openParagraph
 * at the start of every new paragraph. Title text gathers separately in textBuffer and becomes a
 * segment's title when splitSegment or popSegment closes that segment, while addLabel writes label
 * records into the reader's link buffer. A node must be selected first, since nothing opens
 * without currentNode.
 */
package tc.tangcha.model.book;

import java.nio.charset.CharsetDecoder;
import java.util.HashMap;

import tc.tangcha.library.core.image.Image;
import tc.tangcha.library.core.util.ArrayUtils;
import tc.tangcha.library.text.model.TextKind;
import tc.tangcha.library.text.model.TextNode;

public final class BookTextHandler
{
		public TextNode currentNode = null;
		
		/**
		 * True between openParagraph and closeParagraph; text, controls and labels reach the node
		 * only while it is set.
		 */
		public boolean paragraphOpen = false;
		public boolean hasPendingText = false;
		/**
		 * Pending paragraph characters, held until flushText; charCount is how many of them are in
		 * use.
		 */
		private char[] charBuffer = new char[4096];
		private int charCount;
		/**
		 * Title text for the current segment, filled only while segment is non-null.
		 */
		private StringBuilder textBuffer = new StringBuilder();
		/**
		 * Stack of control kinds pushed by appendByte and popped by popByte; openParagraph
		 * switches each one on in every new paragraph.
		 */
		private byte[] byteBuffer = new byte[20];
		private int byteCount;
		private byte labelType;
		/**
		 * Empty means no label is carried into new paragraphs.
		 */
		private String labelText = "";
		
		/**
		 * When set, leading whitespace is kept and added characters also go into the segment title
		 * buffer.
		 */
		public boolean preserveSpace = false;
		/**
		 * Marks content since the last END_OF_SECTION paragraph, consumed by closePendingTag; once
		 * set, leading whitespace is no longer trimmed.
		 */
		public boolean hasPendingTag = false;

		private byte[] tempBytes = new byte[4];
		private CharsetDecoder decoder;

		public final BookSession context;
		/**
		 * Segment that receives title text; it starts at the reader's tocRoot, moves down with
		 * splitSegment and moves up with popSegment.
		 */
		private BookSegment segment;
		/** Label to the number of characters before it in its paragraph, for the audio spans. */
		public final HashMap labelOffsets = new HashMap();

		/**
		 * The reader must be a BookSession, otherwise the cast throws ClassCastException.
		 */
		public BookTextHandler(BookReader context)
		{
				this.context = (BookSession) context;
				this.segment = context.tocRoot;
		}

		/**
		 * Size passed to addLabelControl alongside a label's kind; kinds other than the three
		 * listed get 1.
		 */
		private static byte sizeOfLabel(byte type)
		{
				switch (type)
				{
						case TextKind.NOTE_LINK:
								return 3;
						case TextKind.URL_LINK:
								return 2;
						case TextKind.LABEL_LINK:
								return 4;
						default:
								return 1;
				}
		}

		private void appendText(char[] chars, int start, int count)
		{
				if (count != 0 && segment != null)
						textBuffer.append(chars, start, count);
		}

		/**
		 * Moves buffered characters into currentNode and empties the buffer; does nothing when
		 * nothing is buffered.
		 */
		public final void flushText()
		{
				if (charCount > 0)
				{
						currentNode.addText(charBuffer, charCount);
						charCount = 0;
						if (decoder != null)
								decoder.reset();
				}
		}

		/**
		 * Grows the stack by doubling when it is full, so with the initial 20 slots the 21st push
		 * makes it 40.
		 */
		public final void appendByte(byte value)
		{
				byte[] buffer = byteBuffer;
				if (buffer.length == byteCount)
						byteBuffer = buffer = ArrayUtils.resize(buffer, byteCount, byteCount << 1);
				buffer[byteCount++] = value;
		}

		/**
		 * An open paragraph gets the label at once. It is also remembered so openParagraph repeats
		 * it in later paragraphs.
		 */
		public final void startLabel(byte type, String text)
		{
				if (paragraphOpen)
				{
						// Flushing first keeps earlier text ahead of the label control in the
						// paragraph.
						flushText();
						currentNode.addLabelControl(type, sizeOfLabel(type), text);
				}
				labelType = type;
				labelText = text;
		}

		/**
		 * Switching off the kind of the remembered label forgets that label, so later paragraphs
		 * stop repeating it; other kinds leave it in place.
		 */
		public final void setLabelFlag(byte type, boolean flag)
		{
				if (paragraphOpen)
				{
						flushText();
						currentNode.addControl(type, flag);
				}
				if (!flag && labelText.length() != 0 && type == labelType)
						labelText = "";
		}

		/**
		 * Only the reader's root text cache produces segments; for any other node the call does
		 * nothing. A position of -1 means the current paragraph count, the index the next
		 * paragraph will take.
		 */
		public final void splitSegment(int position)
		{
				BookSegment oldSegment;
				BookSegment newSegment;
				if (currentNode == context.textCache)
				{
						if (position == -1)
							position = currentNode.getParagraphCount();
						oldSegment = segment;
						// The closed segment takes the gathered text as its title, or three dots
						// when it has neither text nor an earlier title; at the root the text is
						// simply discarded.
						if (oldSegment.level > 0)
						{
								if (textBuffer.length() > 0)
								{
										oldSegment.setText(textBuffer.toString());
										textBuffer.delete(0, textBuffer.length());
								}
								else if (oldSegment.getText() == null)
										oldSegment.setText("...");
						}
						else
								textBuffer.delete(0, textBuffer.length());
						// The new segment is a child of the old one, so each split nests one level
						// deeper until popSegment climbs back.
						newSegment = new BookSegment(oldSegment);
						newSegment.setPosition(currentNode, position);
						segment = newSegment;
				}
		}

		public final void addLabel(String label)
		{
				TextNode node = currentNode;
				if (node != null)
				{
						// While a paragraph is open the label belongs to it, the last one created;
						// otherwise it belongs to the next one. With 5 paragraphs and one open,
						// position is 4.
						int position = node.getParagraphCount();
						if (paragraphOpen)
								position--;
						BookReader reader = context;
						String modelId = node.getId();
						int len = label.length();
						// Six fixed chars: the two length chars plus two each for position and
						// counter. Label "ab" with id "x" needs 2 + 1 + 6 = 9.
						len += 6 + (modelId == null ? 0 : modelId.length());
						// Labels in the same paragraph are numbered from 0 upward; a different
						// paragraph resets the counter.
						if (position == reader.labelParagraph)
								reader.labelCounter++;
						else
						{
								reader.labelParagraph = position;
								reader.labelCounter = 0;
						}
						char[] buffer = reader.linkBuffer;
						int bufferPos = reader.linkBufferPos;
						// When the record does not fit, an existing buffer is flushed to the link
						// cache and a new one is requested for len chars, with writing restarting
						// at 0.
						if (buffer == null || bufferPos + len > buffer.length)
						{
								if (buffer != null)
										reader.linkCache.flush();
								buffer = reader.linkBuffer = reader.linkCache.allocate(len);
								bufferPos = 0;
						}
						// Record layout: label length, label, id length, id, paragraph index and label counter as two chars each
						buffer[bufferPos++] = (char) label.length();
						label.getChars(0, label.length(), buffer, bufferPos);
						bufferPos += label.length();
						buffer[bufferPos++] = (char) (modelId == null ? 0 : modelId.length());
						if (modelId != null)
						{
								modelId.getChars(0, modelId.length(), buffer, bufferPos);
								bufferPos += modelId.length();
						}
						// Ints are split into low and high 16 bits, so position 70000 is stored as
						// 4464 then 1.
						buffer[bufferPos++] = (char) position;
						buffer[bufferPos++] = (char) (position >> 16);
						buffer[bufferPos++] = (char) reader.labelCounter;
						buffer[bufferPos++] = (char) (reader.labelCounter >> 16);
						reader.linkBufferPos = bufferPos;
				}
		}

		public final void registerStyle(String name, Image style)
		{
				context.metrics.put(name, style);
		}

		/**
		 * Closes the current segment under the same title rule as splitSegment and returns to its
		 * parent; at the root it only discards the gathered text.
		 */
		public final void popSegment()
		{
				BookSegment oldSegment = segment;
				if (oldSegment.level == 0)
					textBuffer.delete(0, textBuffer.length());
				else
				{
						if (textBuffer.length() > 0)
						{
								oldSegment.setText(textBuffer.toString());
								textBuffer.delete(0, textBuffer.length());
						}
						else if (oldSegment.getText() == null)
								oldSegment.setText("...");
						segment = oldSegment.parent;
				}
		}

		/**
		 * Ends pending content with an END_OF_SECTION paragraph unless the node is empty or
		 * already ends with one; the flag clears only when the marker is added, so an empty node
		 * keeps it set.
		 */
		public final void closePendingTag()
		{
				TextNode node = currentNode;
				if (node != null && hasPendingTag)
				{
						int position = node.getParagraphCount();
						if (position > 0 && node.getParagraph(position - 1).getKind() != TextKind.END_OF_SECTION)
						{
								node.createParagraph(TextKind.END_OF_SECTION);
								hasPendingTag = false;
						}
				}
		}

		/**
		 * Inside an open paragraph the element is inlined after the pending text; otherwise it
		 * gets a paragraph of its own, wrapped in IMAGE controls switched on and off, which is
		 * closed at once.
		 */
		public final void addElement(String name, short attrs, boolean entity)
		{
				TextNode node = currentNode;
				if (node != null)
				{
						hasPendingTag = true;
						if (paragraphOpen)
						{
								flushText();
								node.addElement(name, attrs, entity);
						}
						else
						{
								openParagraph();
								node.addControl(TextKind.IMAGE, true);
								node.addElement(name, attrs, entity);
								node.addControl(TextKind.IMAGE, false);
								closeParagraph();
						}
				}
		}

		/**
		 * Goes only to the segment title buffer, never to a paragraph.
		 */
		public final void appendChars(char[] chars)
		{
				appendText(chars, 0, chars.length);
		}

		/**
		 * Pops the top control kind; returns false when the stack is already empty.
		 */
		public final boolean popByte()
		{
				boolean result = false;
				if (byteCount != 0)
				{
						byteCount--;
						result = true;
				}
				return result;
		}

		/**
		 * Does nothing when no paragraph is open.
		 */
		public final void closeParagraph()
		{
				if (paragraphOpen)
				{
						flushText();
						paragraphOpen = false;
						hasPendingText = false;
				}
		}

		/**
		 * Same as openParagraph: any open paragraph is closed and a new one starts with the active
		 * controls and label.
		 */
		public final void reopenParagraph()
		{
				openParagraph();
		}

		/**
		 * Text is dropped when no paragraph is open. Unless space is preserved or content is
		 * pending, leading whitespace is skipped: "  ab" enters as "ab", and all-blank input adds
		 * nothing.
		 */
		public final void appendCharsRange(char[] chars, int offset, int count)
		{
				if (paragraphOpen && count != 0)
				{
						if (!preserveSpace && !hasPendingTag)
						{
								while (count > 0 && Character.isWhitespace(chars[offset]))
								{
										count--;
										offset++;
								}
								if (count == 0)
										return;
						}
						hasPendingText = true;
						int pos = charCount;
						pos += count;
						// The requested size is exactly the new total of buffered characters.
						if (charBuffer.length < pos)
								charBuffer = ArrayUtils.resize(charBuffer, charCount, pos);
						System.arraycopy(chars, offset, charBuffer, charCount, count);
						charCount = pos;
						// Preserved text is also copied into the segment title.
						if (preserveSpace)
								appendText(charBuffer, charCount - count, count);
						if (!preserveSpace)
								hasPendingTag = true;
				}
		}

		public final void appendAll(char[] chars)
		{
				appendCharsRange(chars, 0, chars.length);
		}

		/**
		 * Closes any open paragraph first. Without a current node nothing opens and paragraphOpen stays
		 * false.
		 */
		public final void openParagraph()
		{
				closeParagraph();
				TextNode node = currentNode;
				if (node != null)
				{
						node.createParagraph(TextKind.TEXT_PARAGRAPH);
						byte[] buffer = byteBuffer;
						int controlCount = byteCount;
						// Controls still on the stack carry over from earlier paragraphs, followed
						// by the remembered label.
						for (int i = 0; i < controlCount; i++)
								node.addControl(buffer[i], true);
						if (labelText.length() != 0)
								node.addLabelControl(labelType, sizeOfLabel(labelType), labelText);
						paragraphOpen = true;
				}
		}

		public final void selectRootNode()
		{
			currentNode = context.textCache;
		}

		/**
		 * Switches to whatever node the reader returns for this path; splitSegment ignores nodes
		 * other than the root cache.
		 */
		public final void selectNode(String path)
		{
			currentNode = context.getOrCreateCache(path);
		}
}
