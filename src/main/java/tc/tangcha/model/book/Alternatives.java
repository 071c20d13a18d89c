/*
 * Lets BookReader.lookup try each returned string in order when a link name has no exact match.
 */
package tc.tangcha.model.book;

import java.util.List;

public interface Alternatives {

	public List getAlternatives(String text);
}
