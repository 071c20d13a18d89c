/*
 * Implements LinkCache on CharBlocks, with one file per chunk.
 */
package tc.tangcha.library.text.cache;

/**
 * Link records kept in files "<name>.<n>" in the book's cache folder. The chunk being
 * filled stays readable before it is flushed.
 */
public final class LinkFileCache implements LinkCache
{
	private final int blockChars;
	private final CharBlocks chunks;

	public LinkFileCache(int blockChars, String directory, String fileBaseName)
	{
		this.blockChars = blockChars;
		this.chunks = new CharBlocks(directory, fileBaseName);
	}

	@Override
	public int size()
	{
		return chunks.size();
	}

	@Override
	public char[] getChunk(int index)
	{
		return chunks.get(index);
	}

	@Override
	public char[] allocate(int minLength)
	{
		// A chunk is at least blockChars long, so a longer record gets a chunk of its own size.
		// For example, with blockChars 4096, allocate(10) gives 4096 chars and allocate(5000)
		// gives 5000.
		return chunks.add(Math.max(minLength, blockChars));
	}

	@Override
	public void flush()
	{
		chunks.writeLast();
	}
}
