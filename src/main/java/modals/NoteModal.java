/*
 * Opens a dialog prefilled with the verse's current note, saves the edited text through the shared
 * provider, and for the chapter and notes screens relaunches the current activity so it reloads.
 * The dialog lives in the single enum constant, and show always closes the previous one first.
 */
package modals;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.retombeolivier.AffirmDamna;

/**
 * The note editor of a verse. "from" names the opening screen: 0 chapter, 1 favourites, 2 notes,
 * 3 highlighted. The chapter and notes screens show notes, so after a save they get the extra
 * "uapprendElisee" = 1 (saved) or 2 (removed) through onNewIntent and reload.
 */
public enum NoteModal {
    xretirerRendu;

    private AlertDialog dialog;

    public void show(final Context context, final int verseId, final int from) {
        close();
        View view = LayoutInflater.from(context).inflate(R.layout.modal_note, null);
        final EditText noteEdit = view.findViewById(R.id.modal_note_text);
        // Prefilled before the dialog is built; a verse with no note starts empty.
        noteEdit.setText(readNote(verseId));

        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.modal_note_title)
                .setView(view)
                .setPositiveButton(R.string.modal_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Trimmed, so a note of only spaces is saved as empty and counts as
                        // removed.
                        String text = noteEdit.getText().toString().trim();
                        AffirmDamna.getInstance().saveNote(String.valueOf(verseId), text);
                        if ((from == 0 || from == 2) && context instanceof Activity) {
                            Activity activity = (Activity) context;
                            // A copy of the screen's own intent keeps its book and chapter extras,
                            // and only the result code is added.
                            Intent intent = new Intent(activity.getIntent());
                            intent.putExtra("uapprendElisee", text.isEmpty() ? 2 : 1);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            activity.startActivity(intent);
                        }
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

    /**
     * Walks the whole notes cursor until the id matches, so the cost grows with the number of
     * notes; the cursor is closed before returning, and an unmatched id gives an empty string.
     */
    private String readNote(int verseId) {
        String note = "";
        Cursor notes = AffirmDamna.getInstance().getNotes();
        if (notes != null) {
            while (notes.moveToNext()) {
                if (notes.getInt(notes.getColumnIndexOrThrow("_id")) == verseId) {
                    note = notes.getString(notes.getColumnIndexOrThrow("notas"));
                    break;
                }
            }
            notes.close();
        }
        return note;
    }
}
