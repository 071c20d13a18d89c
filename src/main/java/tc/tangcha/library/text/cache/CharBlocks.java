/*
 * Keeps a growing list of char blocks, of which only the last one is meant to be filled. Callers
 * fill that block and then call writeLast, which saves it to directory/fileBaseName.index and
 * drops the strong reference from held. get returns the block while it is still reachable and
 * otherwise reloads it from its file. Because held keeps every unwritten block strongly, a weak
 * reference can only be cleared for a block whose write succeeded.
 */
package tc.tangcha.library.text.cache;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A list of char blocks kept in files: the block being written stays in memory; a finished block
 * is written to its file and then held weakly, so it is read back when memory ran short. Chars
 * are written as raw 16-bit values, since blocks may hold any value.
 */
final class CharBlocks
{
	private final String directory;
	private final String fileBaseName;
	/**
	 * One weak reference per block, by index; the index also names the block's file.
	 */
	private final ArrayList<WeakReference<char[]>> blocks = new ArrayList<WeakReference<char[]>>();
	/** Blocks that are not (yet) in a file. */
	private final ArrayList<char[]> held = new ArrayList<char[]>();

	CharBlocks(String directory, String fileBaseName)
	{
		this.directory = directory;
		this.fileBaseName = fileBaseName;
	}

	int size()
	{
		return blocks.size();
	}

	private File file(int index)
	{
		return new File(directory, fileBaseName + "." + index);
	}

	/** Adds a zero-filled block of length chars and returns it. */
	char[] add(int length)
	{
		char[] block = new char[length];
		blocks.add(new WeakReference<char[]>(block));
		held.add(block);
		return block;
	}

	/** Writes the last block to its file; it is then held only weakly. */
	void writeLast()
	{
		if (blocks.isEmpty())
			return;
		int index = blocks.size() - 1;
		char[] block = blocks.get(index).get();
		// The file holds an int length followed by each char as two bytes, high byte first, as
		// DataOutputStream writes them.
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file(index)))))
		{
			out.writeInt(block.length);
			for (char c : block)
				out.writeChar(c);
			// The strong reference is dropped only after all chars are written.
			held.remove(block);
		}
		catch (IOException e)
		{
			// The block stays in memory.
			Log.e("Tangcha.TextCache", "Cannot write " + file(index), e);
		}
	}

	char[] get(int index)
	{
		char[] block = blocks.get(index).get();
		if (block == null)
		{
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file(index)))))
			{
				block = new char[in.readInt()];
				for (int i = 0; i < block.length; i++)
					block[i] = in.readChar();
			}
			catch (IOException e)
			{
				throw new IllegalStateException("Cannot read " + file(index), e);
			}
			// The reread block replaces the cleared reference, so later gets find it while it
			// stays reachable.
			blocks.set(index, new WeakReference<char[]>(block));
		}
		return block;
	}
}
