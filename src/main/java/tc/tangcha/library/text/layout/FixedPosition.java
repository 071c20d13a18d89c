/*
 * Adds nothing to PagePosition; the constructor passes all three indices through unchanged.
 */
package tc.tangcha.library.text.layout;

/**
 * A fixed position, under the name the page provider uses.
 */
public final class FixedPosition extends PagePosition
{
	public FixedPosition(int paragraphIndex, int elementIndex, int charIndex)
	{
		super(paragraphIndex, elementIndex, charIndex);
	}
}
