/*
 * A BookReader over a given Book that adds no behaviour of its own.
 */
package tc.tangcha.model.book;

public final class BookSession extends BookReader
{
		public BookSession(Book book)
		{
				super(book);
		}
}
