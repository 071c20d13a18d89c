/*
 * Immutable triple naming a label's position. Equality is not overridden, so two targets with the
 * same values are unequal unless they are the same object.
 */
package tc.tangcha.model.book;

/**
 * Where a link label points: a model (null for the main text), a paragraph of it and the number
 * of the label within that paragraph.
 */
public final class LinkTarget
{
		public final String modelId;
		public final int paragraphIndex;
		public final int labelCounter;

		public LinkTarget(String modelId, int paragraphIndex, int labelCounter)
		{
				this.modelId = modelId;
				this.paragraphIndex = paragraphIndex;
				this.labelCounter = labelCounter;
		}
}
