/*
 * Array adapter for NamedItem lists that indents each row by its level and shows a selector marker
 * on one row.
 */
package tc.tangcha.book.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import tc.tangcha.book.R;
import tc.tangcha.util.ScreenUtils;

public final class IndentedArrayAdapter extends ArrayAdapter
{
    /**
     * Volatile, so a value set from another thread is seen by the next getView. The setter does
     * not refresh the list by itself.
     */
    private volatile int selectedPosition = 0;
    
    public IndentedArrayAdapter(Context context, List list) {
        super(context, R.layout.indented_text_item_layout, R.id.title, list);
    }
    
    public final void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);
        // The marker goes on position selectedPosition + 1; for example, selectedPosition 2 marks
        // row 3, and the default 0 marks row 1.
        if (position == selectedPosition + 1) {
            view.findViewById(R.id.selector).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.selector).setVisibility(View.INVISIBLE);
        }
        // Level 1 gets no left padding and each deeper level adds 30 dp, so level 3 gets 60 dp.
        // Every item must be a NamedItem.
        int level = ((NamedItem) this.getItem(position)).level - 1;
        TextView label = (TextView) view.findViewById(R.id.title);
        label.setPadding(ScreenUtils.dpToPx(30) * level,
                label.getPaddingTop(), label.getPaddingRight(),
                label.getPaddingBottom());
        return view;
    }
}
