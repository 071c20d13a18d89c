/*
 * Lets link records be written and read chunk by chunk without the caller knowing where chunks are
 * stored: allocate starts a new last chunk, flush stores it, and getChunk reads any chunk by
 * index.
 */
package tc.tangcha.library.text.cache;

/**
 * The link records of a book in chunks of chars (the layout is described in BookReader). A
 * record never spans two chunks, and a name length of 0 ends a chunk.
 */
public interface LinkCache
{
	/** The number of chunks. */
	int size();

	char[] getChunk(int index);

	/** A new zero-filled chunk of at least minLength chars, which becomes the last one. */
	char[] allocate(int minLength);

	/** Stores the last chunk. */
	void flush();
}
