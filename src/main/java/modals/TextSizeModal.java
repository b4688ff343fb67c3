/*
 * Lets the user pick a text size level on a seek bar whose number is shown live beside it. Save
 * stores the level in BiblePreferences, finishes the calling activity and reopens the same verse
 * through AppUtils.openVerse, so the new screen is laid out with the new size; cancel changes
 * nothing.
 */
package modals;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bible.king.james.francaise.gratuit.R;
import util.AppUtils;

/**
 * Text size of the reading screens. The level 0..9 is saved as "fontSize" (the screens scale
 * their fonts by "1.<level>"), then the chapter is opened again at the same verse.
 */
public enum TextSizeModal {
    xretirerRendu;

    private AlertDialog dialog;

    public void show(final Context context, final int verse, final int bookId, final int chapter,
                     final int chapterCount, final String bookName, final int daily) {
        close();
        final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        View view = LayoutInflater.from(context).inflate(R.layout.modal_text_size, null);
        final TextView levelText = view.findViewById(R.id.modal_text_size_level);
        final SeekBar seekBar = view.findViewById(R.id.modal_text_size_bar);
        // When no level is saved yet, the default comes from a string resource parsed as an int;
        // the bar's maximum comes from the layout.
        seekBar.setProgress(prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.xbeniraSecrete))));
        // The label is set by hand because the listener is attached after setProgress and so never
        // saw the first value.
        levelText.setText(String.valueOf(seekBar.getProgress()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                levelText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });

        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.modal_text_size_title)
                .setView(view)
                .setPositiveButton(R.string.modal_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // apply writes to disk later but updates the in-memory preferences at
                        // once, so the reopened screen already reads the new level.
                        prefs.edit().putInt("fontSize", seekBar.getProgress()).apply();
                        // A context that is not an activity is not finished, and the verse still
                        // opens on top of it.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                        AppUtils.INSTANCE.openVerse(context, bookName, chapter, bookId, verse, chapterCount, daily, "After");
                    }
                })
                .setNegativeButton(R.string.modal_cancel, null)
                .create();
        dialog.show();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
