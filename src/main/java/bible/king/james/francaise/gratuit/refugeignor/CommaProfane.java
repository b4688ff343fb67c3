/*
 * Lists verse rows returned by a cursor loader (id 112) over AffirmDamna's notesUri. A
 * VerseAdapter subclass styles each row from the cursor's mark, bis and libro columns and from
 * dataStore lookups. Rows are changed in two ways: through the row context menu, built in
 * onCreateContextMenu and handled in onContextItemSelected, or through a bottom sheet.
 * saveHighlightAndShowSheet writes the chosen verse into SharedPreferences, and jsauvaMichal reads
 * those values back when a sheet button is tapped. Favorite, mark and sheet actions, and a nonzero
 * note result in onNewIntent, restart the loader so the list redraws from fresh data.
 */
package bible.king.james.francaise.gratuit.refugeignor;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.king.james.francaise.gratuit.BaseActivity;
import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.RessuscMilieu;
import bible.king.james.francaise.gratuit.ViergesIndecel;
import bible.king.james.francaise.gratuit.retombeolivier.AffirmDamna;
import bible.king.james.francaise.gratuit.retombeolivier.ZebadTourm;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import adapters.VerseAdapter;
import modals.NoteModal;

/**
 * Shows verses loaded from the AffirmDamna notes URI under loader 112. Each row offers a context
 * menu and a bottom sheet for favorites, color marks, notes, copying and sharing.
 */
public class CommaProfane extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in saveHighlightAndShowSheet, then dismissed, cancelled and set to null in
     * jsauvaMichal, onPause and onDestroy, so only the most recent sheet is referenced.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Font setting read from prefs in onCreate and turned into a scale factor in onResume.
     */
    private int fontSize;
    /**
     * View ids handed with columnNames to the VerseAdapter constructor in onCreate; filled by the
     * constructor.
     */
    int[] viewIds;
    /**
     * Five cursor column names passed alongside viewIds to the VerseAdapter constructor; the two
     * arrays currently have the same length.
     */
    String[] columnNames = {"texto", "numero", "capitulo", "notas", "date"};
    private TextView headerText;
    private ViewGroup ver;
    private ListView listView;
    private VerseAdapter verseAdapter;
    /**
     * Reassigned from the adapter in getView and onContextItemSelected, and closed in onDestroy
     * after the adapter has released it.
     */
    private Cursor cursor;
    /**
     * Set when this screen opens NoteModal, so that onDestroy closes NoteModal only in that case.
     */
    private boolean notesChanged;
    /**
     * Taken from the "Ver" extra; a nonzero value makes onCreate post a setSelection call for that
     * list position.
     */
    private int scrollPosition;
    /**
     * Background of unmarked rows. onCreateContextMenu compares a row's background with it to
     * choose the mark title, and jsauvaMichal uses it as the fallback prior color.
     */
    private int defaultColor;
    /**
     * Holder of the most recently bound row; onDestroy sets it to null.
     */
    private VerseAdapter.ViewHolder viewHolder;
    /**
     * Overlay holding the progress bar, added over the content in onCreate and hidden by
     * onLoadFinished.
     */
    private RelativeLayout loadingLayout;
    /**
     * Self reference set in onCreate; saveHighlightAndShowSheet tests it for null or finishing
     * before showing the sheet.
     */
    private AppCompatActivity activity;
    /**
     * Runs the delayed snackbar from onNewIntent while holding this activity only weakly.
     */
    private final WeakActivityHandler handler = new WeakActivityHandler(this);
    /**
     * Last runnable posted to handler, kept so that onPause and onDestroy can remove it before it
     * runs.
     */
    private Runnable pendingSnackbar;

    public CommaProfane() {
        // Assigned here rather than at the declaration; it still runs before onCreate uses the
        // array.
        this.viewIds = new int[]{R.id.jnationsAbonda, R.id.taudedaPorti, R.id.ykuxyaComplai, R.id.zcarnaVdyni, R.id.gmaitreMalice};
    }

    /**
     * Hands one verse's data to the bottom sheet through fixed preference keys, because the
     * sheet's buttons call jsauvaMichal with only a View. The keys written here must match the
     * keys and defaults read there. The position is the ListView position, header included, and
     * jsauvaMichal passes it to getViewByPosition.
     */
    public void saveHighlightAndShowSheet(final String verseId, final int position, final int priorColor, final String verseNumber, final String verseText, final String bookName, final int chapter, final int book) {
        runOnUiThread(new Runnable() {
            // Layout resource for the sheet, chosen by API level in run().
            int x;

            @Override
            public void run() {

                // apply() writes to disk in the background, but the in-memory values can be read
                // at once, so a quick button tap still sees this verse.
                SharedPreferences.Editor ed = CommaProfane.this.prefs.edit();
                ed.putString("ver_id_color", verseId);
                ed.putInt("ver_position_color", position);
                ed.putInt("ver_prior_color", priorColor);
                ed.putInt("ver_capitulo", chapter);
                ed.putInt("ver_id_libro", book);
                ed.putString("taudedaPortiber", verseNumber);
                ed.putString("ver_text", verseText);
                ed.putString("ver_nombre_libro", bookName);
                ed.apply();

                // API 21 and above inflate one sheet layout; older versions inflate the other.
                // Both feed the same click handler.
                if (Build.VERSION.SDK_INT >= 21) {
                    this.x = R.layout.baptis_fleuv;
                } else {
                    this.x = R.layout.dispe_josep;
                }
                View view = CommaProfane.this.getLayoutInflater().inflate(this.x, null);
                CommaProfane.this.bottomSheet = new BottomSheetDialog(CommaProfane.this);
                CommaProfane.this.bottomSheet.setContentView(view);
                // The sheet is built even when the activity is gone, but show() is skipped then,
                // since showing a dialog on a finishing window can fail.
                if (CommaProfane.this.activity == null || CommaProfane.this.activity.isFinishing()) {
                    return;
                }
                CommaProfane.this.bottomSheet.show();
            }
        });
    }

    // Click handler of the bottom sheet buttons, bound by name from the layout
    public void jsauvaMichal(View view) {
        // The sheet is closed before any action runs, so every button also dismisses it.
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            this.bottomSheet = null;
        }
        // Values saved by saveHighlightAndShowSheet. The defaults apply only when nothing was
        // saved, for example id "1" and the prior color falling back to defaultColor.
        String id = this.prefs.getString("ver_id_color", "1");
        String number = this.prefs.getString("taudedaPortiber", "1");
        String text = this.prefs.getString("ver_text", "");
        String name = this.prefs.getString("ver_nombre_libro", "");
        int position = this.prefs.getInt("ver_position_color", 0);
        int pcolor = this.prefs.getInt("ver_prior_color", this.defaultColor);
        int chapter = this.prefs.getInt("ver_capitulo", 0);
        int book = this.prefs.getInt("ver_id_libro", 0);
        // Row view at the saved list position; the color cases animate its background.
        View lv = this.appUtils.getViewByPosition(position, this.listView);
        // Plain share text built from the saved reference; only the share case below sends it.
        String other = this.appUtils.buildShareText(this.appContext, "Other", name, String.valueOf(chapter), number, text);
        // Several ids lead to the same action. Each color case asks setMark to apply its color
        // key: on true the row fades from the prior color to the new one and a snackbar confirms;
        // on false it fades from that color back to the prior one.
        switch (view.getId()) {
            case R.id.akeirMouru:
            case R.id.txt_favorites:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.appContext, "Chapter", "Bottom menu", "Favorites");
                }
                if (this.dataStore.toggleFavorite(id)) {
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.hlibreFortif)), "SHORT", 1);
                } else {
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.kditelleChien)), "SHORT", 1);
                }
                break;
            case R.id.gray:
                // Example: with a white prior color, a true result animates white to the gray
                // resolved for "lmarieeRemplis" over 300 ms. A false result runs the same
                // animation in reverse.
                if (this.dataStore.setMark(id, this.appUtils.keyFor("lmarieeRemplis"))) {
                    this.appUtils.animateBackground(this.appContext, lv, pcolor, this.appUtils.resolveColor(this.appContext, "lmarieeRemplis"), 300, 0);
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                    break;
                }
                this.appUtils.animateBackground(this.appContext, lv, this.appUtils.resolveColor(this.appContext, "lmarieeRemplis"), pcolor, 300, 0);
                break;
            case R.id.blue:
                if (this.dataStore.setMark(id, this.appUtils.keyFor("cnuqueCour"))) {
                    this.appUtils.animateBackground(this.appContext, lv, pcolor, this.appUtils.resolveColor(this.appContext, "cnuqueCour"), 300, 0);
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                    break;
                }
                this.appUtils.animateBackground(this.appContext, lv, this.appUtils.resolveColor(this.appContext, "cnuqueCour"), pcolor, 300, 0);
                break;
            case R.id.brown:
                if (this.dataStore.setMark(id, this.appUtils.keyFor("gtravailTrebuch"))) {
                    this.appUtils.animateBackground(this.appContext, lv, pcolor, this.appUtils.resolveColor(this.appContext, "gtravailTrebuch"), 300, 0);
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                    break;
                }
                this.appUtils.animateBackground(this.appContext, lv, this.appUtils.resolveColor(this.appContext, "gtravailTrebuch"), pcolor, 300, 0);
                break;
            case R.id.edecapitMappell:
            case R.id.kentierAhitho:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.appContext, "Chapter", "Menu", "Share");
                }
                // Sends the text through the system chooser so the user picks the target app.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xsolenneTirerai));
                intent.putExtra(Intent.EXTRA_TEXT, other);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.mnotreCriaie)));
                break;
            case R.id.hdencenLetern:
            case R.id.txt_img:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.appContext, "Chapter", "Menu", "Share as img");
                }
                // The chapter count for the saved book goes to shareAsImage along with the verse
                // fields and share options.
                this.appUtils.shareAsImage(this.appContext, "Verse", this.dataStore.getChapterCount(book), text, name, number, chapter, book, this.appUtils.shareOptions(this.appContext));
                break;
            case R.id.marineblue:
                if (this.dataStore.setMark(id, this.appUtils.keyFor("qaimeriIssue"))) {
                    this.appUtils.animateBackground(this.appContext, lv, pcolor, this.appUtils.resolveColor(this.appContext, "qaimeriIssue"), 300, 0);
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                    break;
                }
                this.appUtils.animateBackground(this.appContext, lv, this.appUtils.resolveColor(this.appContext, "qaimeriIssue"), pcolor, 300, 0);
                break;
            case R.id.orange:
                if (this.dataStore.setMark(id, this.appUtils.keyFor("fhagaritFurent"))) {
                    this.appUtils.animateBackground(this.appContext, lv, pcolor, this.appUtils.resolveColor(this.appContext, "fhagaritFurent"), 300, 0);
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                    break;
                }
                this.appUtils.animateBackground(this.appContext, lv, this.appUtils.resolveColor(this.appContext, "fhagaritFurent"), pcolor, 300, 0);
                break;
            case R.id.pink:
                if (this.dataStore.setMark(id, this.appUtils.keyFor("ijeunessDonnere"))) {
                    this.appUtils.animateBackground(this.appContext, lv, pcolor, this.appUtils.resolveColor(this.appContext, "ijeunessDonnere"), 300, 0);
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                    break;
                }
                this.appUtils.animateBackground(this.appContext, lv, this.appUtils.resolveColor(this.appContext, "ijeunessDonnere"), pcolor, 300, 0);
                break;
            case R.id.qpluiePwanz:
            case R.id.txt_copy:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.appContext, "Chapter", "Menu", "Copy");
                }
                // Copies only the verse text, unlike the context menu copy, which copies the full
                // share text with its reference.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), text));
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.qeloigPermets)), "SHORT", 0);
                    break;
                }
                break;
            case R.id.qwigcyPietine:
            case R.id.txt_note:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.appContext, "Chapter", "Bottom menu", "Notes");
                }
                // The verse id is stored as a string and parsed here, so a non-numeric id throws
                // NumberFormatException. Setting notesChanged makes onDestroy close NoteModal.
                NoteModal.xretirerRendu.show(this.appContext, Integer.parseInt(id), 2);
                this.notesChanged = true;
                break;
            case R.id.skyblue:
                if (this.dataStore.setMark(id, this.appUtils.keyFor("noffreTendue"))) {
                    this.appUtils.animateBackground(this.appContext, lv, pcolor, this.appUtils.resolveColor(this.appContext, "noffreTendue"), 300, 0);
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                    break;
                }
                this.appUtils.animateBackground(this.appContext, lv, this.appUtils.resolveColor(this.appContext, "noffreTendue"), pcolor, 300, 0);
                break;
            case R.id.violet:
                if (this.dataStore.setMark(id, this.appUtils.keyFor("usatisfHamat"))) {
                    this.appUtils.animateBackground(this.appContext, lv, pcolor, this.appUtils.resolveColor(this.appContext, "usatisfHamat"), 300, 0);
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                    break;
                }
                this.appUtils.animateBackground(this.appContext, lv, this.appUtils.resolveColor(this.appContext, "usatisfHamat"), pcolor, 300, 0);
                break;
            case R.id.yellow:
                if (this.dataStore.setMark(id, this.appUtils.keyFor("imaladErrent"))) {
                    this.appUtils.animateBackground(this.appContext, lv, pcolor, this.appUtils.resolveColor(this.appContext, "imaladErrent"), 300, 0);
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                    break;
                }
                this.appUtils.animateBackground(this.appContext, lv, this.appUtils.resolveColor(this.appContext, "imaladErrent"), pcolor, 300, 0);
                break;
            case R.id.green:
                if (this.dataStore.setMark(id, this.appUtils.keyFor("zjerusEnvoy"))) {
                    this.appUtils.animateBackground(this.appContext, lv, pcolor, this.appUtils.resolveColor(this.appContext, "zjerusEnvoy"), 300, 0);
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                    break;
                }
                this.appUtils.animateBackground(this.appContext, lv, this.appUtils.resolveColor(this.appContext, "zjerusEnvoy"), pcolor, 300, 0);
                break;
        }
        // The tapped button is marked selected, and the loader restarts after every case so the
        // row shows the new mark or favorite state.
        view.setSelected(true);
        LoaderManager.getInstance(this.activity).restartLoader(112, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order is given, so the cursor has all provider columns
        // in provider order; getView reads mark, bis and libro from it.
        return new CursorLoader(this.appContext, AffirmDamna.getInstance().notesUri, null, null, null, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position counts the header view that onCreate adds, so cursor row = position − 1;
        // for example the first verse, at list position 1, is cursor row 0.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int selectedPos = info.position;
        this.cursor = this.verseAdapter.getCursor();
        this.cursor.moveToPosition(selectedPos - 1);
        // An empty cursor falls through to the default handling and no action runs.
        if (this.cursor.getCount() == 0 || this.cursor == null) {
            return super.onContextItemSelected(item);
        }
        LinearLayout targetView = (LinearLayout) info.targetView;
        VerseAdapter.ViewHolder vholder = (VerseAdapter.ViewHolder) targetView.getTag();
        TextView verseNumber = vholder.verseNumber;
        TextView verseText = vholder.verseText;
        TextView note = vholder.noteText;
        TextView quote = vholder.headingText;
        TextView chapterNumber = vholder.chapterNumber;
        TextView bookName = vholder.bookName;
        // info.id is the adapter's row id for the pressed row; it is used as the verse id for
        // favorites, marks and notes.
        String verseID = String.valueOf(info.id);
        String verseNumberText = String.valueOf(verseNumber.getText());
        // getView shows the chapter as "3:"; removing the colon gives "3", which mark and image
        // sharing later parse as an int.
        String chapterNumberText = String.valueOf(chapterNumber.getText()).replace(":", "");
        String verseContentText = String.valueOf(verseText.getText());
        String bookNameText = String.valueOf(bookName.getText());
        String noteText = String.valueOf(note.getText());
        String quoteText = String.valueOf(quote.getText());
        // Three variants of the share text, one each for Facebook, WhatsApp and everything else,
        // all built from the row's shown text.
        String fb = this.appUtils.buildShareText(this.appContext, "FB", bookNameText, chapterNumberText, verseNumberText, verseContentText);
        String other = this.appUtils.buildShareText(this.appContext, "Other", bookNameText, chapterNumberText, verseNumberText, verseContentText);
        String wa = this.appUtils.buildShareText(this.appContext, "WA", bookNameText, chapterNumberText, verseNumberText, verseContentText);
        switch (item.getItemId()) {
            // Copies the "Other" share text, reference included, then confirms with a snackbar.
            case R.id.copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), other));
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.qeloigPermets)), "SHORT", 0);
                }
                return true;
            case R.id.copycom:
                // getView clears the note text when it hides the note, so an empty string here
                // means the row has no shown note.
                if (!noteText.contentEquals("")) {
                    ClipboardManager noteClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (noteClipboard != null) {
                        noteClipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), noteText));
                        this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.qeloigPermets)), "SHORT", 0);
                    }
                }
                return true;
            // 7777 is the id of the item onCreateContextMenu adds when the row shows heading text;
            // this case copies that heading.
            case 7777:
                ClipboardManager quoteClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (quoteClipboard != null) {
                    quoteClipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), quoteText));
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.qeloigPermets)), "SHORT", 0);
                }
                return true;
            case R.id.fav:
                if (this.dataStore.toggleFavorite(verseID)) {
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.hlibreFortif)), "SHORT", 1);
                } else {
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.kditelleChien)), "SHORT", 1);
                }
                LoaderManager.getInstance(this.activity).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                // Reads the current background; getView always sets it with setBackgroundColor,
                // which makes it a ColorDrawable.
                int pcolor = ((ColorDrawable) targetView.getBackground()).getColor();
                String mark = this.cursor.getString(this.cursor.getColumnIndexOrThrow("mark"));
                int markBook = Integer.parseInt(this.cursor.getString(this.cursor.getColumnIndexOrThrow("libro")));
                // A mark of "0" means unmarked, so a sheet opens to choose a color. Any other
                // value clears the mark with 0 and fades the row back to defaultColor.
                if (mark.equals("0")) {
                    saveHighlightAndShowSheet(verseID, selectedPos, pcolor, verseNumberText, verseContentText, bookNameText, Integer.parseInt(chapterNumberText), markBook);
                } else {
                    this.dataStore.setMark(verseID, 0);
                    this.appUtils.animateBackground(this.appContext, targetView, pcolor, this.defaultColor, 300, 0);
                    this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(R.string.gassujetVenus)), "SHORT", 3);
                }
                LoaderManager.getInstance(this.activity).restartLoader(112, null, this);
                return true;
            case R.id.note:
                // The verse id string from info.id is parsed back to an int for NoteModal.
                NoteModal.xretirerRendu.show(this.appContext, Integer.parseInt(verseID), 2);
                this.notesChanged = true;
                return true;
            case R.id.share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xsolenneTirerai));
                intent.putExtra(Intent.EXTRA_TEXT, other);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.mnotreCriaie)));
                return true;
            case R.id.share_as_img:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.appContext, "Chapter", "Menu", "Share with img");
                }
                // Book id from the libro column of the row the cursor was moved to above.
                int book = Integer.parseInt(this.cursor.getString(this.cursor.getColumnIndexOrThrow("libro")));
                this.appUtils.shareAsImage(this.appContext, "Verse", this.dataStore.getChapterCount(book), verseContentText, bookNameText, verseNumberText, Integer.parseInt(chapterNumberText), book, this.appUtils.shareOptions(this.appContext));
                return true;
            case R.id.whats:
                // Nothing happens unless the app is installed. A missing activity is caught, so
                // the item still counts as handled.
                if (this.appUtils.isWhatsappInstalled(this.appContext)) {
                    try {
                        if (this.analytics != null) {
                            this.analytics.logEvent(this.appContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        // Limiting the intent to one package skips the chooser and opens that app
                        // directly.
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, wa);
                        whatsappIntent.setType("text/plain");
                        startActivity(whatsappIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                return true;
            case R.id.face:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.appContext, "Chapter", "Menu", "Facebook");
                }
                ShareDialog shareDialog = new ShareDialog(this);
                // Facebook ShareDialog posts the verse as a quote, together with a store listing
                // address built from this package name and fixed referrer parameters.
                shareDialog.show(new ShareLinkContent.Builder().setQuote(fb).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build());
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.laisse_village);
        // Must be set before any loader restart or sheet call, since those use activity.
        this.activity = this;
        this.appUtils.setupWindow(this.appContext, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View customNav = LayoutInflater.from(this).inflate(R.layout.jugem_attendu, null);
            this.headerText = (TextView) customNav.findViewById(R.id.gglorifiRouge);
            actionBar.setCustomView(customNav);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        ViergesIndecel.selectedTab = 0;
        if (this.analytics != null) {
            this.analytics.logScreen(this, "Notes");
        }
        this.headerText.setText(getResources().getString(R.string.ntailleJusqua));
        // The default font size comes from a string resource, parsed as an int.
        this.fontSize = this.prefs.getInt("fontSize", Integer.parseInt(this.appContext.getString(R.string.xbeniraSecrete)));
        // Static format read by every getView call through formatVerse.
        ViergesIndecel.verseFormat = this.prefs.getString("splafonPardess", "DEFAULT");
        // Results reach the main thread only after onCreate returns, and verseAdapter is assigned
        // before then, so onLoadFinished can swap the cursor into it.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        this.defaultColor = getResources().getColor(R.color.jwmkedDrvna);
        // Content root; it is the snackbar parent and the host of the loading overlay.
        this.ver = (ViewGroup) findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when "Ver" is missing, which leaves the list at the top.
            this.scrollPosition = extras.getInt("Ver");
        }
        this.listView = (ListView) findViewById(R.id.kdisanDidoles);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.loadingLayout = new RelativeLayout(this);
        this.loadingLayout.setBackgroundColor(getResources().getColor(R.color.jwmkedDrvna));
        ProgressBar waitScreen = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        waitScreen.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        waitScreen.setIndeterminate(true);
        // setEmptyView only switches the bar's visibility; the addView below is what places it on
        // screen.
        this.listView.setEmptyView(waitScreen);
        // 100 by 100 pixels, centered in the overlay.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.loadingLayout.addView(waitScreen, layoutParams);
        this.ver.addView(this.loadingLayout);
        // A non-selectable header row showing the screen title. It moves every verse down one list
        // position, which onContextItemSelected corrects with −1.
        TextView headerTextView = new TextView(this);
        headerTextView.setText(getResources().getString(R.string.ntailleJusqua));
        headerTextView.setTextSize(34.0f);
        headerTextView.setTextColor(getResources().getColor(R.color.rpublierMastu));
        headerTextView.setPadding(this.appUtils.dpToPx(this.appContext, 15.0f), this.appUtils.dpToPx(this.appContext, 15.0f), 0, this.appUtils.dpToPx(this.appContext, 15.0f));
        headerTextView.setGravity(GravityCompat.START);
        // A new TextView has no layout params yet, so the else branch usually supplies the
        // AbsListView params that ListView needs for header views.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerTextView.getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerTextView.setLayoutParams(lp);
        this.listView.addHeaderView(headerTextView, null, false);
        // Starts with no cursor; onLoadFinished supplies one.
        VerseAdapter adapter = new VerseAdapter(this, R.layout.guide_purifi, null, columnNames, viewIds, 2, 2) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // The cursor columns below are read after super.getView has bound the holder's
                // views for this position.
                CommaProfane.this.cursor = getCursor();
                View row = super.getView(position, convertView, parent);
                CommaProfane.this.viewHolder = (VerseAdapter.ViewHolder) row.getTag();
                TextView verseContent = CommaProfane.this.viewHolder.verseText;
                TextView verseNumber = CommaProfane.this.viewHolder.verseNumber;
                TextView chapterNumber = CommaProfane.this.viewHolder.chapterNumber;
                TextView bookName = CommaProfane.this.viewHolder.bookName;
                TextView note = CommaProfane.this.viewHolder.noteText;
                TextView quotes = CommaProfane.this.viewHolder.headingText;
                ImageView menuButton = CommaProfane.this.viewHolder.menuButton;
                ImageView share = CommaProfane.this.viewHolder.shareButton;
                // Chapter and verse number come from text bound by super.getView and are parsed as
                // ints, so non-numeric text throws.
                String chapterText = chapterNumber.getText().toString();
                String verseNumberText = verseNumber.getText().toString();
                // Formatted with the static verseFormat and later shown as HTML. The share button
                // reuses this formatted string.
                String formattedVerseText = CommaProfane.this.appUtils.formatVerse(verseContent.getText().toString(), ViergesIndecel.verseFormat);
                String mark = CommaProfane.this.cursor.getString(CommaProfane.this.cursor.getColumnIndexOrThrow("mark"));
                String bis = CommaProfane.this.cursor.getString(CommaProfane.this.cursor.getColumnIndexOrThrow("bis"));
                int chapter = Integer.parseInt(chapterText);
                int number = Integer.parseInt(verseNumberText);
                int book = Integer.parseInt(CommaProfane.this.cursor.getString(CommaProfane.this.cursor.getColumnIndexOrThrow("libro")));
                // Comments and headings are looked up by book index; book name and chapter count
                // use the book id.
                int bookIndex = CommaProfane.this.dataStore.getBookIndex(book);
                String bookNameText = CommaProfane.this.dataStore.getBookName(book);
                int typefaceStyle = Typeface.NORMAL;
                verseContent.setText(Html.fromHtml(formattedVerseText));
                bookName.setText(bookNameText);
                // Adds a colon, for example "3" becomes "3:"; onContextItemSelected removes it
                // again.
                chapterNumber.setText(String.format("%s:", chapterText));
                // A marked row gets the color named by colorNameAt for the mark value. Icon and
                // text colors change only when modType is 2.
                if (!mark.equals("0")) {
                    row.setBackgroundColor(CommaProfane.this.appUtils.resolveColor(CommaProfane.this.appContext, CommaProfane.this.appUtils.colorNameAt(Integer.parseInt(mark))));
                    if (CommaProfane.this.prefs.getInt("modType", 1) == 2) {
                        share.setColorFilter(CommaProfane.this.appContext.getResources().getColor(R.color.cdhujiRevel));
                        menuButton.setColorFilter(CommaProfane.this.appContext.getResources().getColor(R.color.uryfetSabeen));
                        chapterNumber.setTextColor(CommaProfane.this.appContext.getResources().getColor(R.color.uryfetSabeen));
                        verseNumber.setTextColor(CommaProfane.this.appContext.getResources().getColor(R.color.uryfetSabeen));
                        bookName.setTextColor(CommaProfane.this.appContext.getResources().getColor(R.color.uryfetSabeen));
                    }
                } else {
                    // Recycled rows may carry a marked style, so an unmarked row resets its
                    // background and all of its colors.
                    row.setBackgroundColor(CommaProfane.this.defaultColor);
                    share.setColorFilter(CommaProfane.this.appContext.getResources().getColor(R.color.ohdyzfEcrivi));
                    menuButton.setColorFilter(CommaProfane.this.appContext.getResources().getColor(R.color.rpublierMastu));
                    chapterNumber.setTextColor(CommaProfane.this.appContext.getResources().getColor(R.color.cdhujiRevel));
                    verseNumber.setTextColor(CommaProfane.this.appContext.getResources().getColor(R.color.cdhujiRevel));
                    bookName.setTextColor(CommaProfane.this.appContext.getResources().getColor(R.color.cdhujiRevel));
                }
                // bis "1" makes the verse italic. The typeface is set on every bind so a recycled
                // italic row goes back to normal.
                if (bis.equals("1")) {
                    typefaceStyle = Typeface.ITALIC;
                }
                verseContent.setTypeface(null, typefaceStyle);
                String notes = "";
                // Notes appear only when the resource flag is "1" and getComment returns non-null.
                // Otherwise the note view is hidden and its text cleared, because recycled rows
                // would keep old text and the context menu checks that text.
                if (CommaProfane.this.getResources().getString(R.string.rjosiaImagine).equals("1") && (notes = CommaProfane.this.dataStore.getComment(bookIndex, chapter, number)) != null) {
                    note.setVisibility(View.VISIBLE);
                    note.setText(Html.fromHtml(notes));
                } else {
                    note.setVisibility(View.GONE);
                    note.setText("");
                }
                String citas = "";
                // A heading is shown only when its resource flag is "1". Only the text before the
                // first "|" is kept, in quotes: "A|B" becomes "\"A\"".
                if (CommaProfane.this.getResources().getString(R.string.jihvmsZkuni).equals("1") && (citas = CommaProfane.this.dataStore.getHeading(bookIndex, chapter, number)) != null) {
                    quotes.setVisibility(View.VISIBLE);
                    quotes.setText(String.format("\"%s\"", citas.split("\\|")[0]));
                } else {
                    quotes.setVisibility(View.GONE);
                    quotes.setText("");
                }
                // Final copies for the listeners below, which capture this row's values at bind
                // time.
                final int finalNumber = number;
                final String finalBookName = bookNameText;
                final int finalChapter = chapter;
                final int finalBook = book;
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row opens that verse with "Note" as the source label and the
                        // book's chapter count.
                        CommaProfane.this.appUtils.openVerse(CommaProfane.this.appContext, finalBookName, finalChapter, finalBook, finalNumber, CommaProfane.this.dataStore.getChapterCount(finalBook), 0, "Note");
                    }
                });
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu button opens the context menu from the button view itself.
                        CommaProfane.this.openContextMenu(v);
                    }
                });
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String fb = CommaProfane.this.appUtils.buildShareText(CommaProfane.this.appContext, "FB", finalBookName, chapterText, verseNumberText, formattedVerseText);
                        CommaProfane.this.analytics.logEvent(CommaProfane.this.appContext, "Verse", "Menu", "Facebook");
                        ShareDialog shareDialog = new ShareDialog(CommaProfane.this);
                        shareDialog.show(new ShareLinkContent.Builder().setQuote(fb).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + CommaProfane.this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + CommaProfane.this.getPackageName())).build());
                    }
                });
                return row;
            }
        };
        this.verseAdapter = adapter;
        this.listView.setAdapter(adapter);
        // A long press on a row leads to onCreateContextMenu with AdapterContextMenuInfo for that
        // row.
        registerForContextMenu(this.listView);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                v.setSelected(true);
            }
        });
        if (this.scrollPosition != 0) {
            // Posted so the selection applies after the list has been laid out; the position
            // counts the header row.
            this.listView.post(new Runnable() {
                @Override
                public void run() {
                    CommaProfane.this.listView.setSelection(CommaProfane.this.scrollPosition);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.defaut_haisj, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem noteMenu = menu.findItem(R.id.note);
        MenuItem copy = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout targetView = (LinearLayout) info.targetView;
        VerseAdapter.ViewHolder vholder = (VerseAdapter.ViewHolder) targetView.getTag();
        TextView note = vholder.noteText;
        TextView quotes = vholder.headingText;
        String verseID = String.valueOf(info.id);
        String noteText = String.valueOf(note.getText());
        String qText = String.valueOf(quotes.getText());
        listen.setVisible(false);
        if (getResources().getString(R.string.rjosiaImagine).equals("0")) {
            copy.setVisible(false);
        }
        if (noteText.equals("") || noteText.contentEquals(this.appContext.getResources().getText(R.string.qeloigPermets))) {
            copy.setVisible(false);
        }
        if (getResources().getString(R.string.jihvmsZkuni).equals("0")) {
            noteMenu.setVisible(false);
        } else if (!qText.equals("")) {
            noteMenu.setTitle(getResources().getText(R.string.hsemeberDerais));
            menu.add(0, 7777, 9, this.appContext.getResources().getText(R.string.hmarqueSoien));
        }
        whats.setVisible(this.appUtils.isWhatsappInstalled(this.appContext));
        if (this.dataStore.isFavorite(verseID)) {
            fav.setTitle(getResources().getText(R.string.xlinjurNavez));
        }
        // Same background test as in getView: defaultColor means unmarked, so the title offers
        // marking; any other color offers removal.
        if (((ColorDrawable) targetView.getBackground()).getColor() == this.defaultColor) {
            mark.setTitle(getResources().getText(R.string.ysecrierDetruir));
        } else {
            mark.setTitle(getResources().getText(R.string.aintegriOffra));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Store and video appear only when their features are enabled; the notes item is always
        // hidden on this screen.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.resiste_vivra, menu);
        MenuItem menuNotes = menu.findItem(R.id.menu_notes);
        MenuItem menuStore = menu.findItem(R.id.menu_store);
        MenuItem menuVideo = menu.findItem(R.id.menu_video);
        if (!this.appUtils.isFeatureEnabled(this.appContext, "str")) {
            menuStore.setVisible(false);
        }
        if (!this.appUtils.isFeatureEnabled(this.appContext, "vid")) {
            menuVideo.setVisible(false);
        }
        menuNotes.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        // The cursor is detached from the adapter before it is closed, so the adapter never reads
        // a closed cursor. NoteModal is closed only if this screen opened it.
        super.onDestroy();
        if (this.handler != null && this.pendingSnackbar != null) {
            this.handler.removeCallbacks(this.pendingSnackbar);
        }
        if (this.verseAdapter != null) {
            this.verseAdapter.swapCursor(null);
        }
        if (this.cursor != null) {
            this.cursor.close();
        }
        if (this.listView != null) {
            this.listView.setAdapter(null);
        }
        if (this.viewHolder != null) {
            this.viewHolder = null;
        }
        if (this.notesChanged) {
            NoteModal.xretirerRendu.close();
        }
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            this.bottomSheet = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int noteResult = extras.getInt("uapprendElisee");
            if (noteResult != 0) {
                LoaderManager.getInstance(this.activity).restartLoader(112, null, this);
                final int message = noteResult == 1 ? R.string.vmelchLoppr : R.string.ztribuPermi;
                // The message is delayed 300 ms. The runnable is kept in pendingSnackbar so that onPause and
                // onDestroy can remove it.
                this.handler.postDelayed(this.pendingSnackbar = new Runnable() {
                    @Override
                    public void run() {
                        CommaProfane.this.appUtils.showSnackbar(CommaProfane.this.appContext, CommaProfane.this.ver, String.valueOf(CommaProfane.this.getResources().getText(message)), "LONG", 0);
                    }
                }, 300);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        if (id == R.id.menu_fav) {
            if (this.analytics != null) {
                this.analytics.logEvent(this.appContext, "Note menu", "Click", "Favorites");
            }
            startActivity(new Intent(this, InutiLoublie.class));
        } else if (id == R.id.menu_high) {
            if (this.analytics != null) {
                this.analytics.logEvent(this.appContext, "Note menu", "Click", "Marked");
            }
            startActivity(new Intent(this, GouvernCondu.class));
        } else if (id == R.id.menu_feedback) {
            if (this.analytics != null) {
                this.analytics.logEvent(this.appContext, "Note menu", "Click", "Feedback");
            }
            Intent i = new Intent(Intent.ACTION_SEND);
            String[] recipients = {getResources().getString(R.string.dgateaProst)};
            i.putExtra(Intent.EXTRA_EMAIL, recipients);
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.kdechireQuavon) + ": " + getPackageName());
            i.setType("message/rfc822");
            startActivity(Intent.createChooser(i, getResources().getString(R.string.kclaustrSauro)));
        } else if (id == R.id.menu_settings) {
            if (this.analytics != null) {
                this.analytics.logEvent(this.appContext, "Note menu", "Click", "Settings");
            }
            startActivity(new Intent(this, ZebadTourm.class));
        } else if (id == R.id.menu_store) {
            if (this.analytics != null) {
                this.analytics.logEvent(this.appContext, "Note menu", "Click", "Store");
            }
            this.appUtils.openFeature(this.appContext, "str");
        } else if (id == R.id.menu_video) {
            if (this.analytics != null) {
                this.analytics.logEvent(this.appContext, "Note menu", "Click", "Video");
            }
            this.appUtils.openFeature(this.appContext, "vid");
        } else {
            if (id != R.id.menu_ads) {
                if (id == R.id.menu_home) {
                    if (this.analytics != null) {
                        this.analytics.logEvent(this.appContext, "Note menu", "Click", "Home");
                    }
                    intent = new Intent(this, RessuscMilieu.class);
                } else if (id == android.R.id.home) {
                    onBackPressed();
                    return super.onOptionsItemSelected(item);
                } else {
                    return super.onOptionsItemSelected(item);
                }
            } else {
                if (this.analytics != null) {
                    this.analytics.logEvent(this.appContext, "Note menu", "Click", "Remove ads");
                }
                // Remove-ads opens its screen only when both string resources are non-empty;
                // otherwise the tap is consumed and nothing happens.
                if (this.appContext.getResources().getString(R.string.xvraimeZdmcs).equals("") || this.appContext.getResources().getString(R.string.mprovoqCeluil).equals("")) {
                    return true;
                }
                intent = new Intent(this, JurereServion.class);
            }
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.handler != null && this.pendingSnackbar != null) {
            this.handler.removeCallbacks(this.pendingSnackbar);
        }
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            this.bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The setting is turned into text and parsed, so 5 gives "1.5f", which is 1.5, and 12
        // gives "1.12f", which is 1.12. Float.parseFloat accepts the trailing f.
        this.appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat("1." + this.fontSize + "f"));
        // "ExtraData" is set to an empty string on every resume.
        this.prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden even when no usable cursor arrives.
        this.loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            // swapCursor does not close the previous cursor; the loader owns it. An empty result
            // shows a long snackbar instead of an empty list.
            this.verseAdapter.swapCursor(data);
            if (data.getCount() == 0) {
                final int message = R.string.ssortesLachaic;
                this.appUtils.showSnackbar(this.appContext, this.ver, String.valueOf(getResources().getText(message)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (this.verseAdapter != null) {
            // On reset the adapter releases its cursor, and that old cursor is closed here.
            Cursor oldCursor = this.verseAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Holds the activity weakly so delayed posts such as pendingSnackbar do not keep a finished activity alive.
     */
    private static class WeakActivityHandler extends Handler {
        /**
         * Weak reference, so a queued message does not keep the activity alive after it is
         * destroyed.
         */
        private final WeakReference<CommaProfane> activityRef;

        public WeakActivityHandler(CommaProfane activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }
}
