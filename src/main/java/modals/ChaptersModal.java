/*
 * Shows a grid of chapter numbers 1 to chapterCount in a dialog held by the single enum constant,
 * so only one picker is open at a time. A tap records the chosen chapter under the book name,
 * closes the dialog and starts LinteDasie with the book, chapter and count as extras.
 */
package modals;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.refugeignor.LinteDasie;

/**
 * The chapter picker of a book: a tap saves the chapter as the book's last one and opens it.
 */
public enum ChaptersModal {
    xretirerRendu;

    private AlertDialog dialog;

    public void show(final Context context, final int bookId, final int chapterCount, final String bookName) {
        // Dismisses any picker still open before a new one replaces the reference.
        close();
        List<String> chapters = new ArrayList<>();
        for (int i = 1; i <= chapterCount; i++) {
            chapters.add(String.valueOf(i));
        }
        View view = LayoutInflater.from(context).inflate(R.layout.modal_chapters, null);
        GridView grid = view.findViewById(R.id.modal_chapters_grid);
        grid.setAdapter(new ArrayAdapter<>(context, R.layout.toucher_vacill, R.id.ulinstruPerfide, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Grid positions start at 0, so a tap on the first cell, position 0, opens chapter
                // 1.
                int chapter = position + 1;
                // The key joins the prefix with the book name, so book Ruth stores lastRuth; books
                // are told apart by name here, not by id.
                context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit()
                        .putString("last" + bookName, String.valueOf(chapter)).apply();
                close();
                Intent intent = new Intent(context, LinteDasie.class);
                intent.putExtra("Book", bookId);
                intent.putExtra("Chap", chapter);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("BookName", bookName);
                // Here uapprendElisee is the string Chap, unlike the integers NoteModal sends
                // under the same key.
                intent.putExtra("uapprendElisee", "Chap");
                context.startActivity(intent);
            }
        });

        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName)
                .setView(view)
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
