/*
 * Receives shelf clicks, by grid position or by index tag.
 */
package tc.tangcha.book.widget.drag;

import android.view.View;

public interface GridItemClickListener {
	public void onItemClick(int position);
	public void onTagClick(int position, View v);
}
