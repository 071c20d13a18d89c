package tc.tangcha.model.book;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder of a title, a level and a child list.
 */
public final class BookNode
{
  public List children = new ArrayList();
  public int level;
  /** Index of this node's first photo among the book's gallery photos. */
  public int firstPhotoIndex;
  public String title;
}
