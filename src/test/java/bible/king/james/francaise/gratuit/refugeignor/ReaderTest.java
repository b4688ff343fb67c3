/*
 * Drives the chapter grid CouverMonte and the reader LinteDasie over the sample data: the saved
 * last chapter, verse rows, navigation across book ends and by swipe, text size, display toggles
 * and search, text-to-speech, the rate dialog and the back-press counter. started() reads intents
 * from the application shadow and clears the queue, so each call sees only what the last action
 * started. The tests set preferences in BiblePreferences and the static counters in ViergesIndecel
 * directly, to reach the thresholds the screens check.
 */
package bible.king.james.francaise.gratuit.refugeignor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import adapters.VerseAdapter;
import bible.king.james.francaise.gratuit.LaunchTest;
import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.RessuscMilieu;
import bible.king.james.francaise.gratuit.ViergesIndecel;
import bible.king.james.francaise.gratuit.retombeolivier.AffirmDamna;

/** The chapter grid (CouverMonte) and the chapter reader (LinteDasie). */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same preferences file the activities read, so values written here reach the screens
     * and values they save can be asserted.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    /** Runs the main thread until done holds; the adapter filter answers from its own thread. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 30 rounds of looper work and 10 ms sleeps, stopping early once done holds, so a
        // filter result is waited for at most about 300 ms of sleep.
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            Thread.sleep(10);
        }
    }

    private static void idle() throws InterruptedException {
        // The condition never holds, so all 30 rounds run.
        idleUntil(() -> false);
    }

    /** The newest activity started, after forgetting the older ones. */
    private Intent started() {
        Intent last = shadowOf(app).getNextStartedActivity();
        // Clearing keeps older intents out of later calls; when nothing was started the result is
        // null.
        shadowOf(app).clearNextStartedActivities();
        return last;
    }

    /** Taps the first book of the home grid and opens the chapter grid it asks for. */
    private CouverMonte openGenesis() throws InterruptedException {
        RessuscMilieu home = LaunchTest.launch();
        GridView books = home.findViewById(R.id.vdormaitResea);
        books.performItemClick(books.getChildAt(0), 0, books.getItemIdAtPosition(0));
        // Only create() runs at first; the 300 ms sleep lets the chapter query's result be posted
        // before start and resume lay the grid out.
        ActivityController<CouverMonte> controller = Robolectric.buildActivity(CouverMonte.class, started()).create();
        // The chapters arrive before the grid is first laid out, as when the query is quick.
        Thread.sleep(300);
        CouverMonte screen = controller.start().postCreate(null).resume().visible().get();
        idle();
        return screen;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T screen = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return screen;
    }

    /** A chapter opened with the extras the chapter grid sends. */
    private LinteDasie reader(int book, int chapter, String name, String from) throws InterruptedException {
        // Drops intents from earlier screens so the next started() sees only what this reader
        // starts.
        started();
        return open(LinteDasie.class, new Intent(app, LinteDasie.class).putExtra("Book", book).putExtra("Chap", chapter)
                .putExtra("ChapQuant", AffirmDamna.getInstance().getChapterCount(book)).putExtra("BookName", name)
                .putExtra("uapprendElisee", from));
    }

    private static VerseAdapter.ViewHolder row(ListView list, int child) {
        // Each row's tag is its VerseAdapter.ViewHolder.
        return (VerseAdapter.ViewHolder) list.getChildAt(child).getTag();
    }

    private static void swipeLeft(ListView list, float y) {
        long t = SystemClock.uptimeMillis();
        // Four events 15 ms apart at one height y, a down, two moves and an up, sweep 230 pixels
        // to the left.
        float[] xs = {250, 170, 100, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 15 * i, action, xs[i], y, 0));
        }
    }

    /** Long-presses the row and picks listen, the menu's fourth item. */
    private static void listenFromTheMenu(ListView list, int child) {
        list.getChildAt(child).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 3 is the menu's fourth item, listen.
        items.performItemClick(items.getChildAt(3), 3, items.getItemIdAtPosition(3));
    }

    private static ActionMenuView actionMenu(View view) {
        ActionMenuView found = view instanceof ActionMenuView ? (ActionMenuView) view : null;
        // Searches depth-first and stops at the first ActionMenuView it finds; it returns null if
        // there is none.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = actionMenu(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    @Test
    public void chapterGridMarksTheLastChapterAndOpensTheTappedOne() throws Exception {
        // The last chapter is stored per book name as a string; "20" is chapter 20, which is grid
        // position 19.
        prefs.edit().putString("lastGenèse", "20").apply();
        CouverMonte screen = openGenesis();
        GridView grid = screen.findViewById(R.id.nprepoFrapp);
        assertEquals(50, grid.getCount());
        assertEquals(19, grid.getCheckedItemPosition());
        // Out of touch mode the grid's selection is where it scrolls to.
        assertEquals(19, grid.getSelectedItemPosition());
        screen.getSupportActionBar().getCustomView().findViewById(R.id.gglorifiRouge).performClick();

        // Taps the first visible cell wherever the grid scrolled, so the expected chapter is
        // position + 1, and that chapter is saved back as the last one.
        int position = grid.getFirstVisiblePosition();
        grid.performItemClick(grid.getChildAt(0), position, grid.getItemIdAtPosition(position));
        Intent chapter = started();
        assertEquals(LinteDasie.class.getName(), chapter.getComponent().getClassName());
        assertEquals(position + 1, chapter.getIntExtra("Chap", 0));
        assertEquals(50, chapter.getIntExtra("ChapQuant", 0));
        assertEquals(String.valueOf(position + 1), prefs.getString("lastGenèse", null));
    }

    @Test
    public void readerShowsTheChapterFromTheDataFile() throws Exception {
        GridView grid = openGenesis().findViewById(R.id.nprepoFrapp);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        LinteDasie screen = open(LinteDasie.class, started());
        ListView list = screen.findViewById(android.R.id.list);
        // Genèse 1 in the sample data has five verses.
        assertEquals(5, list.getCount());
        VerseAdapter.ViewHolder first = row(list, 0);
        assertEquals("1", first.verseNumber.getText().toString());
        assertEquals("Ceci est un verset d'exemple qui ouvre le premier chapitre.", first.verseText.getText().toString());
        assertEquals("Commentaire d'exemple : voir aussi Jean 1:1.", first.noteText.getText().toString());
        assertEquals("Le début de l'exemple", first.headingText.getText().toString());
        assertEquals("Aleph", first.strong.getText().toString());
    }

    @Test
    public void rateDialogOnEvenRunsElseTheShortcut() throws Exception {
        LaunchTest.launch();
        Intent intent = new Intent(app, CouverMonte.class).putExtra("Book", 1).putExtra("BookName", "Genèse");
        // An even run count of 4 makes the grid show the rate dialog and pin no shortcut.
        prefs.edit().putInt("numRun", 4).apply();
        open(CouverMonte.class, intent);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(0, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());

        prefs.edit().putInt("rateMeCall", 1).apply();
        open(CouverMonte.class, intent);
        // With rateMeCall set, no new dialog appears (the latest is still the first one) and one
        // shortcut is pinned instead.
        assertSame(rate, ShadowDialog.getLatestDialog());
        assertEquals(1, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
    }

    @Test
    public void chapterNavigationCrossesBookEnds() throws Exception {
        LaunchTest.launch();
        // Next from Genèse 50, the book's last chapter, opens Exode 1 and carries Exode's 40
        // chapters as ChapQuant.
        reader(1, 50, "Genèse", "Chap").findViewById(R.id.next).performClick();
        Intent next = started();
        assertEquals(2, next.getIntExtra("Book", 0));
        assertEquals(1, next.getIntExtra("Chap", 0));
        assertEquals(40, next.getIntExtra("ChapQuant", 0));

        reader(2, 1, "Exode", "Chap").findViewById(R.id.prev).performClick();
        Intent prev = started();
        assertEquals(1, prev.getIntExtra("Book", 0));
        assertEquals(50, prev.getIntExtra("Chap", 0));
        // Going back into Genèse at chapter 50 also saves 50 as its last chapter.
        assertEquals("50", prefs.getString("lastGenèse", null));

        reader(66, 22, "Apocalypse", "Chap").findViewById(R.id.next).performClick();
        // Next at Apocalypse 22 (book 66) and prev at Genèse 1 start nothing.
        assertNull(started());
        LinteDasie screen = reader(1, 1, "Genèse", "Chap");
        screen.findViewById(R.id.prev).performClick();
        assertNull(started());

        // A swipe to the left opens the next chapter.
        swipeLeft(screen.findViewById(android.R.id.list), 100);
        assertEquals(2, started().getIntExtra("Chap", 0));
    }

    @Test
    public void swipeStartedOnACommentLineOpensTheNextChapter() throws Exception {
        LaunchTest.launch();
        ListView list = reader(1, 1, "Genèse", "Chap").findViewById(android.R.id.list);
        View comment = row(list, 0).noteText;
        // y is the middle of verse 1's comment line in list coordinates: the row's top, plus the
        // comment's top inside the row, plus half its height.
        swipeLeft(list, list.getChildAt(0).getTop() + comment.getTop() + comment.getHeight() / 2f);
        assertEquals(2, started().getIntExtra("Chap", 0));
    }

    @Test
    public void chapterPickerAndTextSizeReopenTheChapter() throws Exception {
        LaunchTest.launch();
        LinteDasie screen = reader(1, 1, "Genèse", "Chap");
        screen.getSupportActionBar().getCustomView().findViewById(R.id.gglorifiRouge).performClick();
        GridView chapters = ShadowDialog.getLatestDialog().findViewById(R.id.modal_chapters_grid);
        // Position 2 in the picker is chapter 3.
        chapters.performItemClick(chapters.getChildAt(2), 2, 2);
        assertEquals(3, started().getIntExtra("Chap", 0));

        screen.findViewById(R.id.text).performClick();
        androidx.appcompat.app.AlertDialog sizes = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) sizes.findViewById(R.id.modal_text_size_bar)).setProgress(5);
        // Confirming saves progress 5 as fontSize, reopens the same chapter and finishes this
        // screen.
        sizes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(5, prefs.getInt("fontSize", 0));
        assertEquals(1, started().getIntExtra("Chap", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void togglesAreSavedAndSearchStillFiltersAfterThem() throws Exception {
        LaunchTest.launch();
        LinteDasie screen = reader(1, 1, "Genèse", "Chap");
        ListView list = screen.findViewById(android.R.id.list);
        screen.findViewById(R.id.comments).performClick();
        screen.findViewById(R.id.numbers).performClick();
        idle();
        assertFalse(prefs.getBoolean("showComments", true));
        assertFalse(prefs.getBoolean("showNumbers", true));
        assertEquals(View.GONE, row(list, 0).noteText.getVisibility());
        // Hidden comments are GONE, while hidden verse numbers are INVISIBLE and keep their space.
        assertEquals(View.INVISIBLE, row(list, 0).verseNumber.getVisibility());

        // Headings switch only once some verse has a note.
        screen.findViewById(R.id.notes).performClick();
        idle();
        assertEquals(View.VISIBLE, row(list, 0).headingText.getVisibility());
        // The list's item id is the verse's _id, so this saves a note on verse 3 of the chapter.
        AffirmDamna.getInstance().saveNote(String.valueOf(list.getItemIdAtPosition(2)), "Ma note");
        screen.findViewById(R.id.notes).performClick();
        idle();
        assertFalse(prefs.getBoolean("showNotes", true));
        assertEquals(View.GONE, row(list, 0).headingText.getVisibility());

        // The search item is found in the toolbar's ActionMenuView, searched from the window's
        // decor view.
        android.view.MenuItem search = actionMenu(screen.getWindow().getDecorView()).getMenu().findItem(R.id.pmaledicLimpos);
        search.expandActionView();
        idle();
        SearchView view = (SearchView) search.getActionView();
        view.setQuery("lanterne", false);
        // The adapter filter answers on its own thread, so the count is polled until it matches.
        idleUntil(() -> list.getCount() == 1);
        idle();
        assertEquals("Cette phrase contient le mot lanterne pour essayer la recherche.",
                row(list, 0).verseText.getText().toString());
        assertEquals(View.GONE, screen.findViewById(android.R.id.empty).getVisibility());
        view.setQuery("zzz", false);
        idleUntil(() -> list.getCount() == 0);
        // The empty view shows only when the filter leaves no rows.
        assertEquals(View.VISIBLE, screen.findViewById(android.R.id.empty).getVisibility());
        view.setQuery("", false);
        idleUntil(() -> list.getCount() == 5);
        assertEquals(5, list.getCount());
    }

    @Test
    public void listenReadsTheChapterAndAVerseWithTheAudioSettings() throws Exception {
        LaunchTest.launch();
        // The audio language is read from the default shared preferences, not from
        // BiblePreferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_audio_lang", "en").apply();
        reader(19, 23, "Psaumes", "Chap").findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never initialises on its own; calling onInit with SUCCESS is what
        // starts the speech.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // The chapter is spoken in order: the header "Psaumes 23", the heading "Cantique", then
        // verse 1.
        assertEquals("Psaumes 23", spoken.get(0));
        assertEquals("Cantique", spoken.get(1));
        assertEquals("Premier verset d'essai de ce psaume de remplissage.", spoken.get(2));
        assertEquals(new Locale("en"), shadowOf(tts).getCurrentLanguage());
        assertTrue(prefs.getBoolean("ttsHintShown", false));

        ListView list = reader(19, 23, "Psaumes", "Chap").findViewById(android.R.id.list);
        listenFromTheMenu(list, 1);
        TextToSpeech verse = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(verse).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // A single verse is spoken as the header "Psaumes 23 2" followed by the verse text.
        assertEquals("Psaumes 23 2", shadowOf(verse).getSpokenTextList().get(0));
        assertEquals("Un texte inventé pour vérifier la lecture à voix haute.", shadowOf(verse).getLastSpokenText());
    }

    @Test
    public void listeningAgainOnOneScreenGoesOnFromTheNextVerseAndAfterARelease() throws Exception {
        LaunchTest.launch();
        LinteDasie screen = reader(19, 23, "Psaumes", "Chap");
        screen.findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The engine ends the header, verse 1 and their pauses; the reading stops there and is restarted
        for (String done : new String[]{"Header", "Silence", "Chapter", "Silence"}) {
            // Reports the header, verse 1 and their pauses as finished, so the next tap on the
            // sound button resumes at verse 2 and speaks only the three verses that remain.
            shadowOf(tts).getUtteranceProgressListener().onDone(done);
        }
        int before = shadowOf(tts).getSpokenTextList().size();
        screen.findViewById(R.id.sound).performClick();
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals(List.of("Un texte inventé pour vérifier la lecture à voix haute.",
                "Cette ligne sert à tester les couleurs de surlignage.", "Dernière phrase d'exemple du psaume."),
                spoken.subList(before, spoken.size()));

        // A verse from the menu is spoken by the ready engine
        ListView list = screen.findViewById(android.R.id.list);
        listenFromTheMenu(list, 1);
        assertSame(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("Un texte inventé pour vérifier la lecture à voix haute.", shadowOf(tts).getLastSpokenText());

        // The exit dialog releases the engine; closed, the sound button builds a new one
        ViergesIndecel.backCount = 10;
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.zsagemPeuvent).performClick();
        assertTrue(shadowOf(tts).isShutdown());
        screen.findViewById(R.id.sound).performClick();
        TextToSpeech again = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotSame(tts, again);
        shadowOf(again).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertFalse(shadowOf(again).getSpokenTextList().isEmpty());
    }

    @Test
    public void tenthBackOpensTheExitDialogAndRememberReturnsToTheBook() throws Exception {
        LaunchTest.launch();
        // Starting from 8, this press takes the counter to 9 and navigates instead: from
        // "Remember" the reader opens the book grid, and the grid's back carries "Remember" on.
        ViergesIndecel.backCount = 8;
        LinteDasie screen = reader(1, 2, "Genèse", "Remember");
        screen.onBackPressed();
        assertEquals(9, ViergesIndecel.backCount);
        Intent book = started();
        assertEquals(CouverMonte.class.getName(), book.getComponent().getClassName());
        open(CouverMonte.class, book).onBackPressed();
        assertEquals("Remember", started().getStringExtra("uapprendElisee"));

        screen = reader(1, 2, "Genèse", "Chap");
        screen.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(screen.isFinishing());
        // This back press left the screen open behind the exit dialog; answering no resets the
        // counter to 0 and finishes the screen.
        exit.findViewById(R.id.no).performClick();
        assertEquals(0, ViergesIndecel.backCount);
        assertTrue(screen.isFinishing());
    }
}
