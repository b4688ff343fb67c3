/*
 * Fills chapter grid cells from a cursor through SimpleCursorAdapter's column-to-view mapping. It
 * also gives each newly built cell a ViewHolder tag, so code that binds the cell can reach the
 * label without searching the view again.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.king.james.francaise.gratuit.R;

/**
 * Chapter grid adapter. Each cell carries a ViewHolder tag with its chapter label.
 */
public class ChapterAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView label;
    }

    public ChapterAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // super.newView inflates the layout given to the constructor. This method runs only when
        // no recycled cell is available, so the label is looked up once per cell and reused cells
        // keep their tag.
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.label = view.findViewById(R.id.ulinstruPerfide);
        view.setTag(holder);
        return view;
    }
}
