/*
 * Covers the three verse lists, InutiLoublie for favourites, CommaProfane for notes and
 * GouvernCondu for highlights, by writing data through AffirmDamna, opening each list from the
 * home menu and reading its rows, colours and context menus. Row 0 of every list is a header text
 * view, so verse rows start at position 1. The helpers tap a row's verse_menu icon and read or
 * pick items in the AlertDialog it shows. They idle after each click because the list reloads
 * through loader 112 on another thread.
 */
package bible.king.james.francaise.gratuit.refugeignor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import bible.king.james.francaise.gratuit.LaunchTest;
import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.RessuscMilieu;
import bible.king.james.francaise.gratuit.retombeolivier.AffirmDamna;
import util.AppUtils;

/** The favourites, notes and highlighted lists, opened from the home menu, with data saved as the reader saves it. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * keyFor turns a colour name into the key stored as a mark, and resolveColor turns the name
     * into the colour int that the row shows.
     */
    private static final AppUtils utils = AppUtils.INSTANCE;

    /** A verse's _id, as the reader's chapter list holds it. */
    private static String verseId(int book, int chapter, int verse) {
        // Verses are 1-based and cursor rows are 0-based, so verse 2 is read from row 1;
        // try-with-resources closes the cursor.
        try (Cursor c = AffirmDamna.getInstance().getVerses(book, chapter)) {
            c.moveToPosition(verse - 1);
            return c.getString(c.getColumnIndexOrThrow("_id"));
        }
    }

    /** Lets loader 112 query on its own thread and the list lay out its rows. */
    private static void idle() throws InterruptedException {
        // 30 rounds with 5 ms sleeps give the loader thread about 150 ms to deliver, with the
        // looper handling its result between sleeps.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** Picks the home menu's item and starts the screen it sends. */
    private static <T extends Activity> ActivityController<T> open(RessuscMilieu home, int item, Class<T> screen) throws Exception {
        // Builds a fresh menu and calls the activity's own menu callbacks rather than simulating a
        // click, then checks that the sent intent targets the expected class before starting it.
        MenuBuilder menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findItem(item));
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), sent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, sent).setup().visible();
        idle();
        return controller;
    }

    private static View row(Activity list, int position) {
        // getChildAt counts only visible children, so these positions match adapter positions only
        // while the list sits at the top.
        return ((ListView) list.findViewById(R.id.kdisanDidoles)).getChildAt(position);
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Returns null for a hidden view, so an assertion can tell a field that is not shown from
        // one that is empty.
        return view.isShown() ? view.getText().toString() : null;
    }

    /** Binds the list's second verse into the first verse's row, as the list does when it recycles a row. */
    private static void recycleFirstRowForSecondVerse(Activity list) {
        ListView view = list.findViewById(R.id.kdisanDidoles);
        // Asks the adapter for position 2, the second verse after the header, and passes child 1
        // as the view to reuse, so that row is rebound in place.
        view.getAdapter().getView(2, view.getChildAt(1), view);
    }

    private static int color(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /** Taps the row's menu icon and returns the context menu's visible items by id. */
    private static Map<Integer, MenuItem> menu(View row) throws Exception {
        row.findViewById(R.id.verse_menu).performClick();
        idle();
        // The context menu is a framework AlertDialog whose adapter items are MenuItems; only
        // visible items are listed, so a missing id means the item was hidden.
        ListAdapter items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        Map<Integer, MenuItem> shown = new HashMap<>();
        for (int i = 0; i < items.getCount(); i++) {
            shown.put(((MenuItem) items.getItem(i)).getItemId(), (MenuItem) items.getItem(i));
        }
        return shown;
    }

    /** Opens the row's context menu and clicks the item. */
    private static void choose(View row, int id) throws Exception {
        row.findViewById(R.id.verse_menu).performClick();
        idle();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id) {
                // Clicks every item whose id matches; because ids are unique, at most one item is
                // clicked.
                items.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private static String title(View row, int id) throws Exception {
        return menu(row).get(id).getTitle().toString();
    }

    private static String clip(Activity list) {
        return ((ClipboardManager) list.getSystemService(ClipboardManager.class)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String sharedSubject(Activity list) {
        Intent chooser = shadowOf(list).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and the subject is read from that
        // inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT);
    }

    private static void assertOpens(Activity list, View row, int book, int chapter, int verse, String source) {
        row.performClick();
        Intent reader = shadowOf(list).getNextStartedActivity();
        assertEquals(LinteDasie.class.getName(), reader.getComponent().getClassName());
        assertEquals(book, reader.getIntExtra("Book", 0));
        assertEquals(chapter, reader.getIntExtra("Chap", 0));
        assertEquals(verse, reader.getIntExtra("Ver", 0));
        // ChapQuant must equal the book's chapter count, and uapprendElisee names the list that
        // opened the reader ("Fav", "Note" or "Mark").
        assertEquals(AffirmDamna.getInstance().getChapterCount(book), reader.getIntExtra("ChapQuant", 0));
        assertEquals(source, reader.getStringExtra("uapprendElisee"));
    }

    @Test
    public void favouritesListShowsFavouritedVersesAndOpensThem() throws Exception {
        RessuscMilieu home = LaunchTest.launch();
        AffirmDamna.getInstance().toggleFavorite(verseId(43, 3, 2));
        // The favourite is also marked, so its row must show the mark's colour.
        AffirmDamna.getInstance().setMark(verseId(43, 3, 2), utils.keyFor("cnuqueCour"));
        InutiLoublie list = open(home, R.id.menu_fav, InutiLoublie.class).get();

        assertEquals(list.getString(R.string.idhommeNouvel), ((TextView) row(list, 0)).getText().toString());
        View row = row(list, 1);
        assertEquals("Jean", text(row, R.id.verse_book));
        // Chapter and verse sit in two views, "3:" and "2".
        assertEquals("3:", text(row, R.id.ykuxyaComplai));
        assertEquals("2", text(row, R.id.taudedaPorti));
        assertEquals("Renvoi d'exemple : Genèse 1:1.", text(row, R.id.verse_comment));
        assertEquals(utils.resolveColor(list, "cnuqueCour"), color(row));
        assertOpens(list, row, 43, 3, 2, "Fav");
    }

    @Test
    public void notesListShowsTheNoteAndItsDate() throws Exception {
        RessuscMilieu home = LaunchTest.launch();
        AffirmDamna.getInstance().saveNote(verseId(43, 3, 1), "Ma note");
        CommaProfane list = open(home, R.id.menu_notes, CommaProfane.class).get();

        assertEquals(list.getString(R.string.ntailleJusqua), ((TextView) row(list, 0)).getText().toString());
        View row = row(list, 1);
        assertEquals("Jean", text(row, R.id.verse_book));
        assertEquals("\"Un chapitre d'essai\"", text(row, R.id.verse_heading));
        assertEquals("Ma note", text(row, R.id.zcarnaVdyni));
        // Only the shape of the date is checked (dd/dd/dddd dd:dd), because its value depends on
        // when the note was saved.
        assertTrue(text(row, R.id.gmaitreMalice).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertOpens(list, row, 43, 3, 1, "Note");
    }

    @Test
    public void highlightedListShowsMarkedVersesWithTheirComment() throws Exception {
        RessuscMilieu home = LaunchTest.launch();
        AffirmDamna.getInstance().setMark(verseId(43, 3, 2), utils.keyFor("zjerusEnvoy"));
        GouvernCondu list = open(home, R.id.menu_high, GouvernCondu.class).get();

        assertEquals(list.getString(R.string.loreilLassen), ((TextView) row(list, 0)).getText().toString());
        View row = row(list, 1);
        assertEquals("3:", text(row, R.id.ykuxyaComplai));
        assertEquals("2", text(row, R.id.taudedaPorti));
        assertEquals(utils.resolveColor(list, "zjerusEnvoy"), color(row));
        // chapter 3, verse 2: the comment and the opened verse are looked up the right way round
        assertEquals("Renvoi d'exemple : Genèse 1:1.", text(row, R.id.verse_comment));
        assertOpens(list, row, 43, 3, 2, "Mark");
    }

    @Test
    public void favouritesContextMenuRules() throws Exception {
        RessuscMilieu home = LaunchTest.launch();
        AffirmDamna data = AffirmDamna.getInstance();
        String plain = verseId(43, 1, 2);
        // Genèse 1:1 has a comment and a heading in the sample data and Jean 1:2 has neither; they
        // fill rows 1 and 2.
        data.toggleFavorite(verseId(1, 1, 1));
        data.toggleFavorite(plain);
        ActivityController<InutiLoublie> controller = open(home, R.id.menu_fav, InutiLoublie.class);
        InutiLoublie list = controller.get();

        // a row with a comment and a heading offers copying both; a plain row neither
        Map<Integer, MenuItem> items = menu(row(list, 1));
        assertEquals(list.getString(R.string.xlinjurNavez), items.get(R.id.fav).getTitle().toString());
        assertEquals(list.getString(R.string.ysecrierDetruir), items.get(R.id.mark).getTitle().toString());
        // Item 7777 copies the heading (its clip below is the heading text); the whats item is
        // hidden until com.whatsapp is installed further down.
        assertTrue(items.containsKey(R.id.copycom) && items.containsKey(7777));
        assertFalse(items.containsKey(R.id.whats) || items.containsKey(R.id.listen));
        items = menu(row(list, 2));
        assertFalse(items.containsKey(R.id.copycom) || items.containsKey(7777));
        choose(row(list, 1), 7777);
        assertEquals("Le début de l'exemple", clip(list));
        choose(row(list, 1), R.id.copycom);
        assertEquals("Commentaire d'exemple : voir aussi Jean 1:1.", clip(list));

        // an unmarked verse is marked through the colour sheet; marking it again clears it
        choose(row(list, 1), R.id.mark);
        // Picking green stores the "zjerusEnvoy" key, and after the reload the row takes that
        // colour.
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        idle();
        assertEquals(utils.resolveColor(list, "zjerusEnvoy"), color(row(list, 1)));
        // The mark item's title switches between ysecrierDetruir when the verse is unmarked and
        // aintegriOffra when it is marked.
        assertEquals(list.getString(R.string.aintegriOffra), title(row(list, 1), R.id.mark));
        choose(row(list, 1), R.id.mark);
        assertEquals(list.getString(R.string.ysecrierDetruir), title(row(list, 1), R.id.mark));

        // a label under a sheet icon does what the icon does
        choose(row(list, 1), R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_copy).performClick();
        assertEquals("Ceci est un verset d'exemple qui ouvre le premier chapitre.", clip(list));

        // with WhatsApp installed its item shows and sends the verse there
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing the com.whatsapp package makes the whats item visible on the next menu.
        shadowOf(list.getPackageManager()).installPackage(whatsapp);
        choose(row(list, 2), R.id.whats);
        Intent sent = shadowOf(list).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        // The sent text starts with the reference wrapped in asterisks.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Jean 1:2*"));

        // a favourite taken off leaves the list; a note opened here is closed with the screen
        choose(row(list, 2), R.id.note);
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        choose(row(list, 2), R.id.fav);
        assertFalse(data.isFavorite(plain));
        // A count of 2 is the header plus Genèse 1:1, so the verse taken off the favourites has
        // left the list.
        assertEquals(2, ((ListView) list.findViewById(R.id.kdisanDidoles)).getCount());
        assertTrue(note.isShowing());
        // Destroying the screen must also dismiss the note dialog it opened.
        controller.pause().stop().destroy();
        assertFalse(note.isShowing());
    }

    @Test
    public void notesAndHighlightedContextMenuRules() throws Exception {
        RessuscMilieu home = LaunchTest.launch();
        AffirmDamna data = AffirmDamna.getInstance();
        String id = verseId(43, 3, 2);
        data.setMark(id, utils.keyFor("cnuqueCour"));

        // unmarking on the highlighted list takes the verse off it and shows the empty message
        GouvernCondu marked = open(home, R.id.menu_high, GouvernCondu.class).get();
        assertEquals(marked.getString(R.string.aintegriOffra), title(row(marked, 1), R.id.mark));
        choose(row(marked, 1), R.id.mark);
        // Advances the clock by one second so delayed UI work, such as the reload after unmarking,
        // runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A count of 1 leaves only the header; the empty message rconcerSouff is then searched for
        // by text across the whole window.
        assertEquals(1, ((ListView) marked.findViewById(R.id.kdisanDidoles)).getCount());
        ArrayList<View> found = new ArrayList<>();
        marked.getWindow().getDecorView().findViewsWithText(found, marked.getString(R.string.rconcerSouff), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());

        // the notes list shares with the app's subject text, from the menu and from the colour sheet
        data.saveNote(id, "Première note");
        ActivityController<CommaProfane> controller = open(home, R.id.menu_notes, CommaProfane.class);
        CommaProfane notes = controller.get();
        choose(row(notes, 1), R.id.share);
        assertEquals(notes.getString(R.string.xsolenneTirerai), sharedSubject(notes));
        choose(row(notes, 1), R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.edecapitMappell).performClick();
        assertEquals(notes.getString(R.string.xsolenneTirerai), sharedSubject(notes));

        // a note saved from this list comes back through onNewIntent and the list shows it
        choose(row(notes, 1), R.id.note);
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) note.findViewById(R.id.modal_note_text)).setText("Note changée");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Saving the note starts an intent back to this list; passing it to newIntent runs
        // onNewIntent, which reloads the rows.
        controller.newIntent(shadowOf(notes).getNextStartedActivity());
        idle();
        assertEquals("Note changée", text(row(notes, 1), R.id.zcarnaVdyni));

        // a row recycled from Genèse 1:1, which has a heading, to a verse without one offers no heading copy
        String first = verseId(1, 1, 1);
        data.saveNote(first, "Note du début");
        data.setMark(first, utils.keyFor("cnuqueCour"));
        // The note and mark on Genèse 1:1 put it in row 1 of both lists, with Jean 3:2 in row 2.
        data.setMark(id, utils.keyFor("cnuqueCour"));
        for (Class<? extends Activity> screen : List.of(CommaProfane.class, GouvernCondu.class)) {
            Activity list = open(home, screen == CommaProfane.class ? R.id.menu_notes : R.id.menu_high, screen).get();
            // Genèse 1:1 offers 7777 until its row is rebound for Jean 3:2; after that 7777 must
            // be gone, which shows that the adapter resets the heading state when it reuses a row.
            assertTrue(menu(row(list, 1)).containsKey(7777));
            recycleFirstRowForSecondVerse(list);
            assertFalse(menu(row(list, 1)).containsKey(7777));
        }
    }
}
