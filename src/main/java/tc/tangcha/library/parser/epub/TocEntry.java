/*
 * Holds a title and an href as a fixed pair; nothing here resolves or checks the href.
 */
package tc.tangcha.library.parser.epub;

/**
 * A guide reference or tour site: a title and the href it points at.
 */
final class TocEntry
{
		final String title;
		final String href;

		TocEntry(String title, String href)
		{
				this.title = title;
				this.href = href;
		}
}
