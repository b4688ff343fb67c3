/*
 * Checks the AffirmDamna provider both through the ContentResolver, by querying its Uri fields as
 * the screens do, and through direct calls on the instance from getInstance(). Some queries carry
 * their arguments in unusual slots: on contentUri the selection holds the chapter and the sort
 * order holds the book id, and on chaptersUri the sort order holds the book id. Marks, favourites
 * and notes are written with a verse _id read back from the chapter list, so verseId runs before
 * each write.
 */
package bible.king.james.francaise.gratuit.retombeolivier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import bible.king.james.francaise.gratuit.R;

@RunWith(RobolectricTestRunner.class)
public class AffirmDamnaTest {

    private AffirmDamna data;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The provider is registered first; only then is the instance fetched and used.
        Robolectric.setupContentProvider(AffirmDamna.class, AffirmDamna.AUTHORITY);
        data = AffirmDamna.getInstance();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private Cursor query(Uri uri, String selection, String sortOrder) {
        // Projection and selection arguments are always null, and the sort-order slot is passed
        // through unchanged.
        return resolver.query(uri, null, selection, null, sortOrder);
    }

    private String column(Cursor c, String name) {
        return c.getString(c.getColumnIndexOrThrow(name));
    }

    /** A verse's _id, read from the chapter list as LinteDasie loads it. */
    private String verseId(int book, int chapter, int verse) {
        // Cursor positions are 0-based and verse numbers start at 1, so verse 3 is read at
        // position 2; the assertion fails if the chapter is shorter.
        try (Cursor c = query(data.contentUri, String.valueOf(chapter), String.valueOf(book))) {
            assertTrue(c.moveToPosition(verse - 1));
            return column(c, "_id");
        }
    }

    private int count(Uri uri) {
        try (Cursor c = query(uri, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void booksListsAllAndBothParts() {
        // The resource value splits the 66 books: the first part holds that many rows, and the
        // second holds the rest, starting at _id firstPart + 1.
        int firstPart = Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.ppharaonIsrael));
        try (Cursor c = query(data.allBooksUri, null, null)) {
            assertEquals(66, c.getCount());
            c.moveToFirst();
            assertEquals("Genèse", column(c, "nombre"));
            assertEquals("1", column(c, "_id"));
            c.moveToLast();
            assertEquals("Apocalypse", column(c, "nombre"));
        }
        assertEquals(firstPart, count(data.firstPartUri));
        try (Cursor c = query(data.secondPartUri, null, null)) {
            assertEquals(66 - firstPart, c.getCount());
            c.moveToFirst();
            assertEquals(String.valueOf(firstPart + 1), column(c, "_id"));
        }
        // For book 43, getBookIndex returns the same 43.
        assertEquals("Jean", data.getBookName(43));
        assertEquals(21, data.getChapterCount(43));
        assertEquals(43, data.getBookIndex(43));
    }

    @Test
    public void chaptersAndVersesAsTheScreensAsk() {
        // CouverMonte: the book id in the sort-order slot.
        try (Cursor c = query(data.chaptersUri, null, "19")) {
            // Book 19 has 150 chapter rows, and the last one's capitulo is "150".
            assertEquals(150, c.getCount());
            c.moveToLast();
            assertEquals("150", column(c, "capitulo"));
        }
        // LinteDasie: selection = chapter, sort order = book id.
        try (Cursor c = query(data.contentUri, "1", "1")) {
            // Chapter 1 of book 1 has five verses, numbered 1 to 5 in order, each starting with
            // mark and bis at "0".
            assertEquals(5, c.getCount());
            int n = 0;
            while (c.moveToNext()) {
                assertEquals(String.valueOf(++n), column(c, "numero"));
                assertEquals("1", column(c, "libro"));
                assertEquals("1", column(c, "capitulo"));
                assertEquals("0", column(c, "mark"));
                assertEquals("0", column(c, "bis"));
                assertFalse(column(c, "texto").isEmpty());
            }
        }
        try (Cursor c = data.getVerses(43, 3)) {
            assertEquals(4, c.getCount());
        }
        // Verse 1 has a comment and verse 5 has none; the heading is the part before the first
        // "|", and verse 3 has no label.
        assertNotNull(data.getComment(1, 1, 1));
        assertNull(data.getComment(1, 1, 5));
        assertEquals("Le début de l'exemple", data.getHeading(1, 1, 1).split("\\|")[0]);
        assertEquals("Aleph", data.getVerseLabel(1, 1, 1));
        assertNull(data.getVerseLabel(1, 1, 3));
    }

    @Test
    public void markedThenUnmarkedVerseLeavesHighlights() {
        // Highlights list only marked verses: the list holds one row while the mark is 4, and
        // setting mark 0 empties it, with setMark returning true both times.
        String id = verseId(19, 23, 3);
        assertEquals(0, count(data.highlightsUri));
        assertTrue(data.setMark(id, 4));
        try (Cursor c = query(data.highlightsUri, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(id, column(c, "_id"));
            assertEquals("4", column(c, "mark"));
            assertEquals("19", column(c, "libro"));
        }
        assertTrue(data.setMark(id, 0));
        assertEquals(0, count(data.highlightsUri));
    }

    @Test
    public void favouriteToggledTwiceAndNoteSaved() {
        String id = verseId(43, 1, 2);
        // toggleFavorite returns the new state, true and then false, and a favourite row carries
        // bis "1".
        assertTrue(data.toggleFavorite(id));
        assertTrue(data.isFavorite(id));
        try (Cursor c = query(data.favoritesUri, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("1", column(c, "bis"));
            assertEquals("43", column(c, "libro"));
        }
        assertFalse(data.toggleFavorite(id));
        assertFalse(data.isFavorite(id));
        assertEquals(0, count(data.favoritesUri));

        try (Cursor c = data.getNotes()) {
            assertEquals(0, c.getCount());
        }
        // saveNote fills the date and chapter columns, and getNotes sees the same row.
        data.saveNote(id, "Ma note");
        try (Cursor c = query(data.notesUri, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Ma note", column(c, "notas"));
            assertFalse(column(c, "date").isEmpty());
            assertEquals("1", column(c, "capitulo"));
        }
        try (Cursor c = data.getNotes()) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void searchFindsOnlyItsChapterAndRandomVerseIsReal() {
        // "lanterne" is in Genèse 1:4 and 2:3.
        try (Cursor c = data.searchVerses(1, 2, "lanterne")) {
            // Limited to chapter 2, the search returns only verse 3, although the word also
            // appears in chapter 1.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("2", column(c, "capitulo"));
            assertEquals("3", column(c, "numero"));
        }
        try (Cursor c = data.searchVerses(1, 1, "lanterne")) {
            assertEquals(1, c.getCount());
        }

        // The list layout follows from the checks: 0 is the verse number, 1 the book, 2 the
        // chapter, 3 the book name and 4 the text, which must match the verse read back at
        // position verse - 1.
        ArrayList<String> verse = data.getRandomVerse();
        assertEquals(5, verse.size());
        int book = Integer.parseInt(verse.get(1));
        assertEquals(data.getBookName(book), verse.get(3));
        try (Cursor c = data.getVerses(book, Integer.parseInt(verse.get(2)))) {
            assertTrue(c.moveToPosition(Integer.parseInt(verse.get(0)) - 1));
            assertEquals(verse.get(4), column(c, "texto"));
        }
    }
}
