/*
 * Stores a paragraph-structured text model as tagged char entries packed into blocks, and reads it
 * back through cursors. Each add method appends one entry to the paragraph last opened by
 * createParagraph. reserve picks the block for it, hands a filled block to CharBlocks.writeLast
 * before starting the next one, and counts the entry. Each paragraph records the block and offset
 * where its first entry would go. A Cursor starts there, moves to the next block when it meets a 0
 * or the block end, and decodes exactly the recorded number of entries.
 */
package tc.tangcha.library.text.cache;

import java.util.Arrays;

import tc.tangcha.library.base.doc.ImageMap;
import tc.tangcha.library.text.model.TextNode;
import tc.tangcha.library.text.model.TextParagraph;

/**
 * A text model kept in char blocks of blockChars chars, written to the files "<name>.<n>" of the
 * book's cache folder as they fill up. Each paragraph keeps its kind, where its entries start and
 * how many there are. An entry is its type char followed by
 * TEXT: length (two chars, low first) and the chars;
 * CONTROL: kind | 0x100 when it starts;
 * LABEL_CONTROL: kind | link type &lt;&lt; 8, label length, label;
 * ELEMENT: id length, id (the vertical offset and cover flag are not kept: the layout places
 * every image alike).
 * An entry never spans two blocks; a 0 type char (or the end) ends a block.
 */
public final class TextPageCache implements TextNode
{
	private final String id;
	/** The paragraph arrays grow by this many. */
	private final int arrayStep;
	/**
	 * Least size of a block; an entry longer than this gets a block of exactly its own size.
	 */
	private final int blockChars;
	private final CharBlocks blocks;

	/**
	 * The block being filled, null until the first entry; blockUsed is the next free index in it.
	 */
	private char[] block;
	private int blockUsed;

	/**
	 * The first count slots of the four parallel arrays hold the paragraphs, indexed by paragraph
	 * number.
	 */
	private int count;
	private byte[] kinds;
	private int[] startBlocks;
	private int[] startOffsets;
	private int[] entryCounts;

	/**
	 * @param language not used by the store
	 * @param images   the book's images, which the layout reads from the reader
	 */
	public TextPageCache(String id, String language, int arrayStep, int blockChars, String directory, String fileBaseName, ImageMap images)
	{
		this.id = id;
		this.arrayStep = arrayStep;
		this.blockChars = blockChars;
		this.blocks = new CharBlocks(directory, fileBaseName);
		kinds = new byte[arrayStep];
		startBlocks = new int[arrayStep];
		startOffsets = new int[arrayStep];
		entryCounts = new int[arrayStep];
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public int getParagraphCount()
	{
		return count;
	}

	@Override
	public TextParagraph getParagraph(int index)
	{
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException("Paragraph " + index + " of " + count);
		return new Paragraph(index);
	}

	@Override
	public void createParagraph(byte kind)
	{
		if (count == kinds.length)
		{
			int length = count + arrayStep;
			kinds = Arrays.copyOf(kinds, length);
			startBlocks = Arrays.copyOf(startBlocks, length);
			startOffsets = Arrays.copyOf(startOffsets, length);
			entryCounts = Arrays.copyOf(entryCounts, length);
		}
		kinds[count] = kind;
		// The first entry would go after the used part of the current block. Before any block
		// exists this is block 0 at offset 0, which the first reserve creates. If that entry later
		// lands in a new block, the cursor meets the 0 or the end here and moves on.
		startBlocks[count] = Math.max(blocks.size() - 1, 0);
		startOffsets[count] = blockUsed;
		entryCounts[count] = 0;
		count++;
	}

	/**
	 * Makes room for an entry of length chars, in a new block when the current one is too full,
	 * and counts it to the last paragraph.
	 */
	private void reserve(int length)
	{
		// With blockChars 1000 and 998 chars used, a 2-char control still fits, since 1000 is not
		// above 1000. A 5-char text needs 8 chars and starts a new 1000-char block; a 2000-char
		// text gets a 2003-char block.
		if (block == null || blockUsed + length > block.length)
		{
			if (block != null)
				blocks.writeLast();
			block = blocks.add(Math.max(length, blockChars));
			blockUsed = 0;
		}
		// Needs a paragraph: before the first createParagraph this index is -1 and throws
		// ArrayIndexOutOfBoundsException.
		entryCounts[count - 1]++;
	}

	private void putString(String s)
	{
		// The length takes one char, so the reader gets it back with a single read.
		block[blockUsed++] = (char) s.length();
		s.getChars(0, s.length(), block, blockUsed);
		blockUsed += s.length();
	}

	@Override
	public void addText(char[] chars, int length)
	{
		reserve(3 + length);
		block[blockUsed++] = TextParagraph.TEXT;
		// Low half first, then high half, matching the reader's data[p] | data[p + 1] << 16.
		block[blockUsed++] = (char) length;
		block[blockUsed++] = (char) (length >> 16);
		System.arraycopy(chars, 0, block, blockUsed, length);
		blockUsed += length;
	}

	@Override
	public void addControl(byte kind, boolean start)
	{
		reserve(2);
		block[blockUsed++] = TextParagraph.CONTROL;
		// The kind keeps only its low 8 bits; bit 8 carries start.
		block[blockUsed++] = (char) ((kind & 0xFF) | (start ? 0x100 : 0));
	}

	@Override
	public void addLabelControl(byte kind, byte linkType, String label)
	{
		// 3 covers the type char, the kind and link char, and the length char.
		reserve(3 + label.length());
		block[blockUsed++] = TextParagraph.LABEL_CONTROL;
		block[blockUsed++] = (char) ((kind & 0xFF) | ((linkType & 0xFF) << 8));
		putString(label);
	}

	@Override
	public void addElement(String imageId, short vOffset, boolean isCover)
	{
		// 2 covers the type char and the length char.
		reserve(2 + imageId.length());
		block[blockUsed++] = TextParagraph.ELEMENT;
		putString(imageId);
	}

	private final class Paragraph implements TextParagraph
	{
		private final int index;

		Paragraph(int index)
		{
			this.index = index;
		}

		@Override
		public byte getKind()
		{
			return kinds[index];
		}

		@Override
		public Entries entries()
		{
			// Takes the entry count now, so a cursor never visits entries added after this call.
			return new Cursor(startBlocks[index], startOffsets[index], entryCounts[index]);
		}
	}

	/**
	 * After each true next, the getters describe that entry; fields of other entry types keep
	 * values from earlier entries.
	 */
	private final class Cursor implements TextParagraph.Entries
	{
		private int blockIndex;
		private int position;
		private int left;
		private char[] data;

		private byte type;
		private int textOffset;
		private int textLength;
		private byte controlKind;
		private boolean controlStart;
		private byte linkType;
		private String label;

		Cursor(int blockIndex, int position, int entries)
		{
			this.blockIndex = blockIndex;
			this.position = position;
			this.left = entries;
		}

		@Override
		public boolean next()
		{
			if (left == 0)
				return false;
			left--;
			// Fetched every time, because the previous entry may have been the last one in its
			// block.
			data = blocks.get(blockIndex);
			if (position >= data.length || data[position] == 0)
			{
				data = blocks.get(++blockIndex);
				position = 0;
			}
			type = (byte) data[position++];
			switch (type)
			{
				case TextParagraph.TEXT:
					// Chars are unsigned, so the halves rejoin cleanly: a length of 70000 was
					// stored as 4464 and 1.
					textLength = data[position] | (data[position + 1] << 16);
					// The text is not copied: getTextData hands out the block itself, and the
					// chars sit at textOffset.
					textOffset = position + 2;
					position = textOffset + textLength;
					break;
				case TextParagraph.CONTROL:
					// The byte cast drops bit 8, leaving the kind.
					controlKind = (byte) data[position];
					controlStart = (data[position++] & 0x100) != 0;
					break;
				case TextParagraph.LABEL_CONTROL:
					controlKind = (byte) data[position];
					linkType = (byte) (data[position++] >> 8);
					// Label controls are always stored as starts.
					controlStart = true;
					label = readString();
					break;
				// ELEMENT, and any other type, reads one string, kept in label and returned by
				// getElementId.
				default:
					label = readString();
					break;
			}
			return true;
		}

		private String readString()
		{
			int length = data[position++];
			String s = new String(data, position, length);
			position += length;
			return s;
		}

		@Override
		public byte getType()
		{
			return type;
		}

		@Override
		public char[] getTextData()
		{
			return data;
		}

		@Override
		public int getTextOffset()
		{
			return textOffset;
		}

		@Override
		public int getTextLength()
		{
			return textLength;
		}

		@Override
		public byte getControlKind()
		{
			return controlKind;
		}

		@Override
		public boolean isControlStart()
		{
			return controlStart;
		}

		@Override
		public byte getLinkType()
		{
			return linkType;
		}

		@Override
		public String getLabel()
		{
			return label;
		}

		@Override
		public String getElementId()
		{
			return label;
		}
	}
}
