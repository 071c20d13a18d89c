/*
 * Contract with a callback that receives a selected page index and an isFinished query.
 */
package tc.tangcha.book.activity;

public interface PageSelectionListener {

    public boolean isFinished();

    public void onPageSelected(int position);
}
