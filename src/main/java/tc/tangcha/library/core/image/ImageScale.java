package tc.tangcha.library.core.image;

/**
 * How an image is fitted into a box.
 */
public enum ImageScale
{
	/** Original size if it fits; otherwise shrunk by the smallest whole factor that fits. */
	IntegerCoefficientOriginal
}
