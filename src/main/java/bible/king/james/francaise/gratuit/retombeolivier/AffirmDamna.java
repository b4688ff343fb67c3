/*
 * Builds a SQLite database of books, verses and per-verse extras from two raw resources the first
 * time it is opened, then serves it both as a ContentProvider, whose query dispatches on the
 * matched path, and through public methods that other screens call on the shared instance.
 * onCreate only creates the open helper; the schema and data load runs inside the helper's
 * onCreate on the first db() call. Verses carry the user state in place: bis for favourites, mark
 * for highlight colour, notas and date for notes, so favourites, highlights and notes are filtered
 * views of the same table.
 */
package bible.king.james.francaise.gratuit.retombeolivier;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.ViergesIndecel;

/**
 * The app's content provider and data class. The database is built on first use from
 * res/raw/schema.sql and the tab-separated res/raw/donnees.txt.
 */
public class AffirmDamna extends ContentProvider {

    public static final String AUTHORITY = "bible.king.james.francaise.gratuit.provider";
    /**
     * Every verse query appends its own condition and order to this prefix, so all of them return
     * whole versiculos rows, including the _id, bis, mark and notas columns the other methods
     * read.
     */
    private static final String VERSES = "SELECT * FROM versiculos WHERE ";

    /**
     * Codes that matcher returns for each path; NO_MATCH (-1) falls to the default case in query
     * and throws.
     */
    private static final int ALL_BOOKS = 1, FIRST_PART = 2, SECOND_PART = 3, CHAPTERS = 4,
            CONTENT = 5, FAVORITES = 6, NOTES = 7, HIGHLIGHTS = 8;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(AUTHORITY, "books", ALL_BOOKS);
        matcher.addURI(AUTHORITY, "books/first", FIRST_PART);
        matcher.addURI(AUTHORITY, "books/second", SECOND_PART);
        matcher.addURI(AUTHORITY, "chapters", CHAPTERS);
        matcher.addURI(AUTHORITY, "verses", CONTENT);
        matcher.addURI(AUTHORITY, "favorites", FAVORITES);
        matcher.addURI(AUTHORITY, "notes", NOTES);
        matcher.addURI(AUTHORITY, "highlights", HIGHLIGHTS);
    }

    /**
     * Set by onCreate, whether the system or getInstance created the provider; being static, every
     * caller shares one helper and one database.
     */
    private static AffirmDamna instance;

    public final Uri allBooksUri = Uri.parse("content://" + AUTHORITY + "/books");
    public final Uri firstPartUri = Uri.parse("content://" + AUTHORITY + "/books/first");
    public final Uri secondPartUri = Uri.parse("content://" + AUTHORITY + "/books/second");
    /** The book id arrives in the sort-order argument. */
    public final Uri chaptersUri = Uri.parse("content://" + AUTHORITY + "/chapters");
    /** A chapter's verses: selection = chapter number, sort order = book id. */
    public final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/verses");
    public final Uri favoritesUri = Uri.parse("content://" + AUTHORITY + "/favorites");
    public final Uri notesUri = Uri.parse("content://" + AUTHORITY + "/notes");
    public final Uri highlightsUri = Uri.parse("content://" + AUTHORITY + "/highlights");

    private SQLiteOpenHelper helper;

    /** The provider the system made, or one made here on the application context. */
    public static synchronized AffirmDamna getInstance() {
        // When the system has not created the provider yet, attachInfo runs onCreate on a new
        // object with the application context, and onCreate stores it in instance, so the field is
        // filled there rather than by an assignment here.
        if (instance == null) {
            AffirmDamna provider = new AffirmDamna();
            provider.attachInfo(ViergesIndecel.getInstance(), null);
        }
        return instance;
    }

    @Override
    public boolean onCreate() {
        // The database file is created and filled only once; later opens reuse the stored rows, so
        // changes to the raw files reach only a fresh install or cleared data.
        helper = new SQLiteOpenHelper(getContext(), "bible.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                load(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        instance = this;
        return true;
    }

    private void load(SQLiteDatabase db) {
        // The schema must run before the data because the inserts below need its tables; each
        // non-blank piece between semicolons runs as one statement, and the blank piece after the
        // last semicolon is skipped.
        for (String statement : readRaw(R.raw.schema).split(";")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
        // readRaw ends every line with a single \n, so this split yields lines without \r; empty
        // lines and lines starting with # are skipped.
        for (String line : readRaw(R.raw.donnees).split("\n")) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Fields are tab-separated with the row type first. For example livre, 1, a name, 50
            // inserts book 1 with 50 chapters, and verset, 1, 3, 16, a text inserts verse 16 of
            // chapter 3 of book 1.
            String[] f = line.split("\t");
            ContentValues values = new ContentValues();
            if (f[0].equals("livre")) {
                values.put("_id", Integer.parseInt(f[1]));
                values.put("nombre", f[2]);
                values.put("capitulos", Integer.parseInt(f[3]));
                // insertOrThrow, like a bad number or a missing field, stops the load;
                // SQLiteOpenHelper runs onCreate in a transaction, so the partial data is rolled
                // back and the next open loads again.
                db.insertOrThrow("libros", null, values);
            } else {
                values.put("libro", Integer.parseInt(f[1]));
                values.put("capitulo", Integer.parseInt(f[2]));
                values.put("numero", Integer.parseInt(f[3]));
                values.put("texto", f[4]);
                if (f[0].equals("verset")) {
                    db.insertOrThrow("versiculos", null, values);
                } else {
                    // Any other type goes to extras with the type kept in tipo; getComment,
                    // getHeading and getVerseLabel look up the types commentaire, titre and
                    // etiquette.
                    values.put("tipo", f[0]);
                    db.insertOrThrow("extras", null, values);
                }
            }
        }
    }

    private String readRaw(int id) {
        // Both streams are closed by try-with-resources; an IOException is rethrown unchecked, so
        // a failed read aborts the database load.
        try (InputStream in = getContext().getResources().openRawResource(id);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            return text.toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private SQLiteDatabase db() {
        // The first call opens or creates bible.db and runs load on the calling thread; every
        // query and update in this class goes through here.
        return helper.getWritableDatabase();
    }

    /** The first column of the first row, or null. */
    private String first(String sql, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            // The cursor is closed on return, and the value is read as a string whatever its
            // column type.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Query argument: the number of books in the first part (ppharaonIsrael). */
    private String[] firstPart() {
        // Read from a string resource on each query and bound as an argument, so FIRST_PART and
        // SECOND_PART split the books at the same id: ids up to it versus ids above it.
        return new String[]{getContext().getString(R.string.ppharaonIsrael)};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        switch (matcher.match(uri)) {
            case ALL_BOOKS:
                cursor = db().rawQuery("SELECT * FROM libros ORDER BY _id", null);
                break;
            case FIRST_PART:
                cursor = db().rawQuery("SELECT * FROM libros WHERE _id <= ? ORDER BY _id", firstPart());
                break;
            case SECOND_PART:
                cursor = db().rawQuery("SELECT * FROM libros WHERE _id > ? ORDER BY _id", firstPart());
                break;
            case CHAPTERS:
                MatrixCursor chapters = new MatrixCursor(new String[]{"_id", "capitulo"});
                // The chapter list is built in memory rather than queried: a book with 3 chapters
                // gives rows (1,1), (2,2), (3,3), with _id present as CursorAdapter needs. A null
                // or unparsable sortOrder throws NumberFormatException.
                int count = getChapterCount(Integer.parseInt(sortOrder));
                for (int i = 1; i <= count; i++) {
                    chapters.addRow(new Object[]{i, i});
                }
                cursor = chapters;
                break;
            case CONTENT:
                // selection carries the chapter and sortOrder the book, both parsed as integers;
                // projection and selectionArgs are ignored here and in every other case.
                cursor = getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                break;
            case FAVORITES:
                cursor = db().rawQuery(VERSES + "bis = 1 ORDER BY libro, capitulo, numero", null);
                break;
            case NOTES:
                cursor = getNotes();
                break;
            case HIGHLIGHTS:
                cursor = db().rawQuery(VERSES + "mark <> 0 ORDER BY libro, capitulo, numero", null);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        // Registers the cursor to watch the requested uri, so a notifyChange on that uri makes it
        // report a change.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Sets a verse's mark colour (0 clears it); true when the verse was updated. */
    public boolean setMark(String id, int color) {
        ContentValues values = new ContentValues();
        values.put("mark", color);
        // update returns the number of rows changed, so an id with no verse gives false.
        return db().update("versiculos", values, "_id = ?", new String[]{id}) > 0;
    }

    /** Adds or removes a favourite; true when it was added. */
    public boolean toggleFavorite(String id) {
        // The current state is read first and its opposite written, so two calls in a row leave
        // the verse as it was.
        boolean add = !isFavorite(id);
        ContentValues values = new ContentValues();
        values.put("bis", add ? 1 : 0);
        db().update("versiculos", values, "_id = ?", new String[]{id});
        return add;
    }

    public boolean isFavorite(String id) {
        return DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM versiculos WHERE _id = ? AND bis = 1",
                new String[]{id}) > 0;
    }

    /** Stores a verse's note with the current date; an empty text takes it off the notes list. */
    public void saveNote(String id, String text) {
        // SQLite formats the date from the device clock as day/month/year then hours:minutes in
        // local time.
        db().execSQL("UPDATE versiculos SET notas = ?, date = strftime('%d/%m/%Y %H:%M', 'now', 'localtime') WHERE _id = ?",
                new Object[]{text, id});
    }

    /** The key of a book's comments, headings and labels: the book id itself. */
    public int getBookIndex(int book) {
        return book;
    }

    public int getChapterCount(int book) {
        // first returns null when no book has this id, and parseInt then throws
        // NumberFormatException, so callers must pass an existing book id.
        return Integer.parseInt(first("SELECT capitulos FROM libros WHERE _id = ?", String.valueOf(book)));
    }

    public String getBookName(int book) {
        return first("SELECT nombre FROM libros WHERE _id = ?", String.valueOf(book));
    }

    private String extra(String type, int book, int chapter, int verse) {
        // All four values are bound as text; when several extras share one key, only the first row
        // returned is used.
        return first("SELECT texto FROM extras WHERE tipo = ? AND libro = ? AND capitulo = ? AND numero = ?",
                type, String.valueOf(book), String.valueOf(chapter), String.valueOf(verse));
    }

    /** The HTML comment under a verse, or null. */
    public String getComment(int book, int chapter, int verse) {
        return extra("commentaire", book, chapter, verse);
    }

    /** The heading before a verse ("|"-separated fields), or null. */
    public String getHeading(int book, int chapter, int verse) {
        return extra("titre", book, chapter, verse);
    }

    public String getVerseLabel(int book, int chapter, int verse) {
        return extra("etiquette", book, chapter, verse);
    }

    /** The verses that carry a note. */
    public Cursor getNotes() {
        // A NULL note is also left out, since NULL <> '' is not true in SQL.
        return db().rawQuery(VERSES + "notas <> '' ORDER BY libro, capitulo, numero", null);
    }

    public Cursor getVerses(int book, int chapter) {
        return db().rawQuery(VERSES + "libro = ? AND capitulo = ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter)});
    }

    /** The verses of one chapter whose text contains the given text. */
    public Cursor searchVerses(int book, int chapter, String text) {
        // The text is wrapped in % on both sides so it matches anywhere in the verse; SQLite's
        // LIKE ignores case only for ASCII letters.
        return db().rawQuery(VERSES + "libro = ? AND capitulo = ? AND texto LIKE ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter), "%" + text + "%"});
    }

    /** [0] verse number, [1] book id, [2] chapter, [3] book name, [4] text; empty when no verse. */
    public ArrayList<String> getRandomVerse() {
        ArrayList<String> verse = new ArrayList<>();
        // The inner join leaves out verses whose book is missing; ORDER BY RANDOM() LIMIT 1 draws
        // one row from the rest, and an empty table gives no row.
        try (Cursor c = db().rawQuery("SELECT v.numero, v.libro, v.capitulo, l.nombre, v.texto FROM versiculos v"
                + " JOIN libros l ON l._id = v.libro ORDER BY RANDOM() LIMIT 1", null)) {
            if (c.moveToFirst()) {
                // All five columns are read as strings, so the numeric ones come back as decimal
                // text that callers parse.
                for (int i = 0; i < 5; i++) {
                    verse.add(c.getString(i));
                }
            }
        }
        return verse;
    }
}
