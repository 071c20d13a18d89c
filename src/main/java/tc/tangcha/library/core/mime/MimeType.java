/*
 * A content type kept as its name string; the constructor is private, so IMAGE is the only value.
 */
package tc.tangcha.library.core.mime;

/**
 * A content type.
 */
public final class MimeType
{
	/** Any image; the decoder finds the format from the data. */
	public static final MimeType IMAGE = new MimeType("image/*");

	public final String name;

	private MimeType(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
