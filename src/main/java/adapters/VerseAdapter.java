/*
 * Fills verse rows from a cursor and leaves the binding of the from/to columns to
 * SimpleCursorAdapter. newView collects the optional subviews of each new row into a ViewHolder
 * once, so screens that override getView read the tag instead of searching the tree. One holder
 * type serves several row layouts, so a caller must expect null in any field that its layout
 * lacks.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.king.james.francaise.gratuit.R;

/**
 * Verse rows of the chapter, favourites, notes and highlighted lists. Each row carries a
 * ViewHolder tag; a view that a row layout lacks stays null.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        /**
         * findViewById returns null when the id is absent. verseNumber is null only when neither
         * of its two ids is present.
         */
        public TextView verseText, verseNumber, chapterNumber, bookName, noteText, headingText, strong;
        public ImageView menuButton, shareButton;
    }

    public VerseAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    /**
     * The list screens also pass a number of their own (favourites 0, highlighted 1, notes 2).
     * Their rows are told apart by the layout, so the number changes nothing here.
     */
    public VerseAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int screen) {
        this(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.verseText = view.findViewById(R.id.jnationsAbonda);
        // The chapter row shows its number in ylennePartial, the list rows in taudedaPorti.
        holder.verseNumber = view.findViewById(R.id.ylennePartial);
        // The fallback lookup runs only when the first id is missing, so a layout that has both
        // ids always binds ylennePartial.
        if (holder.verseNumber == null) {
            holder.verseNumber = view.findViewById(R.id.taudedaPorti);
        }
        holder.chapterNumber = view.findViewById(R.id.ykuxyaComplai);
        // These ids are looked up on every layout. Rows without the extras simply leave the fields
        // null.
        holder.bookName = view.findViewById(R.id.verse_book);
        holder.noteText = view.findViewById(R.id.verse_comment);
        holder.headingText = view.findViewById(R.id.verse_heading);
        holder.strong = view.findViewById(R.id.verse_strong);
        holder.menuButton = view.findViewById(R.id.verse_menu);
        holder.shareButton = view.findViewById(R.id.verse_share);
        view.setTag(holder);
        return view;
    }
}
