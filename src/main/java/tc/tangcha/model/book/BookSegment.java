package tc.tangcha.model.book;

import tc.tangcha.library.core.tree.TreeNode;
import tc.tangcha.library.text.model.TextModel;

/**
 * Represents a single node of the book's context navigation tree and a position
 * in the document.
 */
public final class BookSegment extends TreeNode<BookSegment>
{

  /**
   * The segment title.
   */
  private String text;

  /**
   * The text segment position.
   */
  private BookPosition position;


  /**
   * Constructs a node.
   * 
   * @param parent
   *          The node parent.
   */
  public BookSegment(BookSegment parent)
  {
    super(parent);
  }


  /**
   * Sets the segment title.
   */
  public final void setText(String title)
  {
    if (title != null)
    {
      // Trims and collapses runs of tabs and spaces to one space, e.g. "  A\t\t B " becomes "A B".
      // Newlines inside are kept.
      text = title.trim().replaceAll("[\t ]+", " ");
    }
    else
    {
      text = null;
    }
  }

  /**
   * Sets the segment position.
   */
  public final void setPosition(TextModel path, int offset)
  {
    // Each call replaces the position with a new object.
    position = new BookPosition(offset, path);
  }

  /**
   * Gets the segment position.
   * 
   * @return The segment position.
   */
  public final BookPosition getPosition()
  {
    return position;
  }

  /**
   * Gets the segment text.
   * 
   * @return The segment text.
   */
  public final String getText()
  {
    return text;
  }

  /**
   * Constructs an empty node.
   */
  protected BookSegment()
  {
  }
}
