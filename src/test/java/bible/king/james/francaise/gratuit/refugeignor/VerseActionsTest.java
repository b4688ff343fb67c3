/*
 * Drives the LinteDasie activity under Robolectric on book 1, chapter 1, with the AffirmDamna
 * provider registered in setup. Each verse action is checked by what it leaves behind: in the
 * provider, the row backgrounds, the snackbar, the clipboard and the started intents. Every test
 * follows the same steps: click or long-click a row, run idle() so posted work and layout settle,
 * then read the dialog that ShadowDialog saw last or the next started activity. The helpers
 * address verses by list position, which assumes the rows laid out by idle() follow the cursor
 * order of getVerses(1, 1).
 */
package bible.king.james.francaise.gratuit.refugeignor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.RessuscMilieu;
import bible.king.james.francaise.gratuit.ViergesIndecel;
import bible.king.james.francaise.gratuit.retombeolivier.AffirmDamna;
import util.AppUtils;

/** The verse actions of the chapter reader: marks, favourites, notes, copy and sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerseActionsTest {

    /**
     * The test application; the clipboard, package manager and cache directory read in the
     * assertions all come from it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppUtils utils = AppUtils.INSTANCE;
    /**
     * Kept so that tests can deliver a new intent to the activity and recreate it.
     */
    private ActivityController<LinteDasie> controller;
    private LinteDasie activity;
    /**
     * Reassigned in the notes test to the notes screen's list, after which idle() lays out that
     * list instead.
     */
    private ListView list;

    @Before
    public void openGenesisOne() throws Exception {
        // Registered before the activity is built so that the activity's first load of the chapter
        // finds the provider.
        Robolectric.setupContentProvider(AffirmDamna.class, "bible.king.james.francaise.gratuit.provider");
        // The intent CouverMonte sends when a chapter is tapped.
        Intent intent = new Intent(app, LinteDasie.class);
        intent.putExtra("Book", 1);
        intent.putExtra("Chap", 1);
        intent.putExtra("ChapQuant", 50);
        intent.putExtra("BookName", "Genèse");
        intent.putExtra("uapprendElisee", "Chap");
        // setup() runs the activity through create, start and resume, and visible() attaches its
        // window so that the list can get row views.
        controller = Robolectric.buildActivity(LinteDasie.class, intent).setup().visible();
        activity = controller.get();
        list = activity.findViewById(android.R.id.list);
        idle();
    }

    /**
     * Ten rounds of draining the main looper with a short real sleep between them, about 200 ms in
     * all, let work that returns to the main thread from elsewhere get picked up.
     */
    private void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Robolectric runs no layout pass here by itself, so without this measure and layout
        // getChildAt returns null; at 480x800 the first visible row is 0, so child index equals
        // list position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * The adapter's row id is the verse _id that the provider's favourite and note calls take.
     */
    private String id(int position) {
        return String.valueOf(list.getItemIdAtPosition(position));
    }

    /**
     * Reads the mark from a fresh cursor on every call, so it sees the latest write and does not
     * depend on the UI; position is 0-based, like the list.
     */
    private int mark(int position) {
        try (Cursor c = AffirmDamna.getInstance().getVerses(1, 1)) {
            c.moveToPosition(position);
            return c.getInt(c.getColumnIndexOrThrow("mark"));
        }
    }

    private int rowColor(int position) {
        // Assumes the row background is a ColorDrawable; any other background throws
        // ClassCastException.
        return ((ColorDrawable) list.getChildAt(position).getBackground()).getColor();
    }

    /** Taps a verse and then the sheet's button. */
    private void tapVerseThenSheet(int position, int button) throws Exception {
        // The click opens a sheet dialog, and the button is looked up on the latest dialog, so no
        // other dialog may open in between.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** Long-presses a verse and picks the context menu item with this title; returns the titles shown. */
    private List<String> menu(int position, String pick) throws Exception {
        // The titles are returned even when pick is null or not found; in that case nothing is
        // clicked and the menu stays open.
        assertTrue(list.getChildAt(position).performLongClick());
        idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        int found = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(items.getAdapter().getItem(i).toString());
            if (titles.get(i).equals(pick)) {
                found = i;
            }
        }
        // If pick occurs more than once, found holds the last match.
        if (found >= 0) {
            shadowOf(items).performItemClick(found);
            idle();
        }
        return titles;
    }

    /**
     * Collects every snackbar text in the window and returns the last one in depth-first order, or
     * null when none is shown.
     */
    private String snackbar() {
        List<String> shown = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text, shown);
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** The texts of the TextViews under view with this id, or of all of them for id 0. */
    private static void texts(View view, int id, List<String> out) {
        if (view instanceof TextView && (id == 0 || view.getId() == id)) {
            out.add(((TextView) view).getText().toString());
        }
        // Depth-first recursion, so the texts come out in the order the views are nested.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    private Intent sharedIntent() {
        // Consumes one started intent, so each call must pair with exactly one share action; the
        // chooser check fails if the share was started directly.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void tappingAVerseAndAColourHighlightsIt() throws Exception {
        // The sheet's yellow button must store the key of "imaladErrent" in the provider and paint
        // the row with that name's resolved colour.
        tapVerseThenSheet(1, R.id.yellow);

        assertEquals(utils.keyFor("imaladErrent"), mark(1));
        assertEquals(utils.resolveColor(activity, "imaladErrent"), rowColor(1));
        assertEquals("Verset surligné", snackbar());
    }

    @Test
    public void favouriteAndNoteFromTheVerseMenu() throws Exception {
        menu(2, "Ajouter aux favoris");
        assertTrue(AffirmDamna.getInstance().isFavorite(id(2)));
        assertEquals("Ajouté aux favoris", snackbar());

        menu(2, "Ajouter une note");
        // The note dialog is the androidx AlertDialog, not the platform one that the menu uses.
        androidx.appcompat.app.AlertDialog note = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.modal_note_text)).setText("Ma note");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The activity starts an intent after the save; feeding it back through newIntent and
        // advancing the clock 400 ms lets the delayed work run before the note and snackbar are
        // checked.
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        idle();

        // The note row is keyed by the verse's list id, and its date column must be filled.
        Cursor notes = AffirmDamna.getInstance().getNotes();
        assertTrue(notes.moveToFirst());
        assertEquals(id(2), notes.getString(notes.getColumnIndexOrThrow("_id")));
        assertEquals("Ma note", notes.getString(notes.getColumnIndexOrThrow("notas")));
        assertNotNull(notes.getString(notes.getColumnIndexOrThrow("date")));
        notes.close();
        assertEquals("Note enregistrée", snackbar());

        // The notes screen, opened from the menu, lists it.
        shadowOf(activity).clickMenuItem(R.id.notes);
        // The notes activity is built from the intent the menu click started, and the list field
        // is switched to its list so that idle() lays it out.
        CommaProfane notesScreen = Robolectric.buildActivity(CommaProfane.class,
                shadowOf(activity).getNextStartedActivity()).setup().visible().get();
        list = notesScreen.findViewById(R.id.kdisanDidoles);
        idle();
        List<String> shown = new ArrayList<>();
        texts(list, 0, shown);
        assertTrue(shown.toString(), shown.contains("Ma note"));
    }

    @Test
    public void markThenUnmarkAndTheTenColours() throws Exception {
        // Captured before any mark so that unmarking can be compared against the plain background.
        int plain = rowColor(0);
        tapVerseThenSheet(0, R.id.green);
        // Once verse 0 is marked, its menu offers "Retirer le surlignage", and picking it resets
        // the mark to 0.
        assertTrue(menu(0, "Retirer le surlignage").contains("Retirer le surlignage"));
        assertEquals(0, mark(0));
        assertEquals(plain, rowColor(0));
        assertEquals("Surlignage retiré", snackbar());

        menu(3, "Surligner");
        // The brown button stores key 10, the highest key in the loop below.
        ShadowDialog.getLatestDialog().findViewById(R.id.brown).performClick();
        idle();
        assertEquals(10, mark(3));
        // A tap on a marked verse unmarks it.
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        idle();
        assertEquals(0, mark(3));

        List<Integer> colours = new ArrayList<>();
        // Keys 1 to 10 round-trip through colorNameAt and keyFor and resolve to ten distinct
        // colours; an unknown name gives 0, which is also the unmarked value.
        for (int key = 1; key <= 10; key++) {
            assertEquals(key, utils.keyFor(utils.colorNameAt(key)));
            int colour = utils.resolveColor(activity, utils.colorNameAt(key));
            assertFalse(colours.contains(colour));
            colours.add(colour);
        }
        assertEquals(0, utils.keyFor("jwmkedDrvna"));
    }

    @Test
    public void favouriteToggledTwiceFromTheSheet() throws Exception {
        // The akeirMouru button adds the favourite, and the long-press menu then offers to remove
        // it.
        tapVerseThenSheet(4, R.id.akeirMouru);
        assertEquals("Ajouté aux favoris", snackbar());
        assertTrue(menu(4, null).contains("Retirer des favoris"));
        // menu with a null pick leaves the context menu open, so it is dismissed before the sheet
        // is opened again.
        ShadowDialog.getLatestDialog().dismiss();
        // A second sheet button, txt_favorites, toggles the same favourite back off.
        tapVerseThenSheet(4, R.id.txt_favorites);
        assertEquals("Retiré des favoris", snackbar());
        assertFalse(AffirmDamna.getInstance().isFavorite(id(4)));
    }

    @Test
    public void copyAndShareTexts() throws Exception {
        String text = "Ceci est un verset d'exemple qui ouvre le premier chapitre.";
        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        // The FB format puts the text in quotes before the reference, WA bolds the reference with
        // asterisks and appends the store link, and any other channel puts the plain reference
        // first; the last case also shows that <i> tags are stripped from the text.
        assertEquals("\"" + text + "\"\nGenèse 1:1", utils.buildShareText(app, "FB", "Genèse", "1", "1", text));
        assertEquals("*Genèse 1:1*\n" + text + "\n\n" + store, utils.buildShareText(app, "WA", "Genèse", "1", "1", text));
        String other = "Genèse 1:1\n" + text + "\n\n" + store;
        assertEquals(other, utils.buildShareText(app, "Other", "Genèse", "1", "1", "<i>" + text + "</i>"));

        menu(0, "Partager");
        // The plain "Partager" entry and "Copier" both use the Other format.
        assertEquals(other, sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
        menu(0, "Copier");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(other, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Verse 1 carries a heading: the menu copies it under id 7777.
        menu(0, "Copier le titre");
        assertEquals("Le début de l'exemple", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(0, "Facebook");
        // Only the prefix is checked, because the Facebook text goes on after the reference line.
        assertTrue(sharedIntent().getStringExtra(Intent.EXTRA_TEXT).startsWith("\"" + text + "\"\nGenèse 1:1\n"));

        // With a package of that name installed, the WhatsApp entry sends its intent straight to
        // the package instead of through a chooser.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        menu(0, "WhatsApp");
        Intent wa = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", wa.getPackage());
        assertEquals(utils.buildShareText(app, "WA", "Genèse", "1", "1", text), wa.getStringExtra(Intent.EXTRA_TEXT));

        // commit() writes synchronously, so the recreated activity reads "serif" and sets
        // ViergesIndecel.verseFormat, which formatVerse then wraps in a font tag; "DEFAULT" leaves
        // the text unchanged.
        activity.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit()
                .putString("splafonPardess", "serif").commit();
        controller.recreate();
        assertEquals("<font face=\"serif\">" + text + "</font>",
                utils.formatVerse(text, ViergesIndecel.verseFormat));
        assertEquals(text, utils.formatVerse(text, "DEFAULT"));
    }

    @Test
    public void shareAsImageSendsAPictureThroughAContentUri() throws Exception {
        // The image goes through a chooser as a JPEG stream; its content Uri uses the app's
        // fileprovider authority, and its last path segment names the file in the cache directory,
        // decoded here to a width of 1080.
        menu(2, "Partager en image");
        Intent share = sharedIntent();
        assertEquals("image/jpeg", share.getType());
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", picture.getAuthority());
        File file = new File(app.getCacheDir(), picture.getLastPathSegment());
        byte[] jpeg = Files.readAllBytes(file.toPath());
        assertEquals(1080, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        // The sheet's hdencenLetern button takes the same content-Uri image path.
        tapVerseThenSheet(2, R.id.hdencenLetern);
        assertEquals("content", ((Uri) sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void homeFromTheMenuAndTheBottomBar() {
        // The options item init and the bottom bar's home button both start RessuscMilieu.
        shadowOf(activity).clickMenuItem(R.id.init);
        assertEquals(RessuscMilieu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.home).performClick();
        assertEquals(RessuscMilieu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
