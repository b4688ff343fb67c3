/*
 * Shows the chapters of one book as a grid of numbered cells, highlights the chapter last opened
 * in that book and opens the reader for a tapped chapter. onCreate reads the book id, name, daily
 * flag and origin from the launching intent, starts a cursor loader and builds the adapter.
 * onLoadFinished later fills the adapter and records the chapter count, which the click handler
 * passes on to the reader. Each tap saves the chapter under a key made of "last" and the book
 * name. The options menu routes to other screens, toggles night mode and opens sharing, feedback
 * and store links. An ad shown from the title is closed on stop and on destroy.
 */
package bible.king.james.francaise.gratuit.refugeignor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;

import bible.king.james.francaise.gratuit.BaseActivity;
import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.RessuscMilieu;
import bible.king.james.francaise.gratuit.ViergesIndecel;
import bible.king.james.francaise.gratuit.retombeolivier.AffirmDamna;
import bible.king.james.francaise.gratuit.retombeolivier.ZebadTourm;

import java.util.ArrayList;

import adapters.ChapterAdapter;
import ads.AdManager;

public class CouverMonte extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private ChapterAdapter adapter;
    private GridView gridView;
    private TextView selectedText;
    private TextView titleView;
    private String bookName;
    private Integer bookId;
    /**
     * Read with getInt, so it is 0 when the intent has no Daily extra; any nonzero value makes a
     * chapter tap close this screen.
     */
    private Integer dailyFlag;
    private String origin;
    /**
     * Label of the chapter last opened in this book. It is compared as text with each cell's label
     * and parsed as a one-based number to scroll the grid.
     */
    private String lastChapter;
    /**
     * Holds 1 for day and 2 for night, as saved under modType; the menu title and the night toggle
     * read it.
     */
    private int nightMode;
    private int fontSize;
    /**
     * Row count of the loaded cursor. It stays null until onLoadFinished runs and is passed to the
     * reader as ChapQuant.
     */
    private Integer chapterCount;
    /**
     * Set once the title has been tapped to show an ad, so onStop and onDestroy know to close it.
     */
    private boolean adShown;
    private Dialog dialog;
    private AppCompatActivity activity;
    private ChapterAdapter.ViewHolder viewHolder;
    /**
     * The cursor's capitulo column is bound to the cell label view, so each label holds a chapter
     * number as text.
     */
    String[] fromColumns = {"capitulo"};
    int[] toViews = {R.id.ulinstruPerfide};

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        final Uri uri = AffirmDamna.getInstance().chaptersUri;
        String selection = null;
        String[] selectionArgs = null;
        // The query sends no selection and passes the book id as the sort-order argument, so the
        // book reaches the provider behind chaptersUri only through that argument.
        String sortBy = String.valueOf(bookId);

        return new CursorLoader(this, uri, null, selection, selectionArgs, sortBy);
    }//end of method

    @Override
    public void onBackPressed() {

        // The parent handling runs first. When this screen was opened with origin Remember,
        // RessuscMilieu is then started with that same origin tag.
        super.onBackPressed();
        if (origin != null) {
            if (origin.equals("Remember")) {
                Intent i = new Intent(CouverMonte.this, RessuscMilieu.class);
                i.putExtra("uapprendElisee", "Remember");
                startActivity(i);
            }//end of
        }//end of if

    }//end of method

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maudit_parol);
        activity = this;

        appUtils.setupWindow(context, this.getWindow());

        // Resets the shared selectedTab value on ViergesIndecel to 0 each time this screen is
        // created.
        ViergesIndecel.selectedTab = 0;
        ActionBar actionBar = getSupportActionBar();

        if (analytics != null) {
            analytics.logScreen(this, "Chapters");
        }

        Bundle extras = getIntent().getExtras();
        // Everything that needs the book is set up only when extras are present: the loader, the
        // grid, the adapter and lastChapter. Without extras, gridView, titleView and lastChapter
        // stay null, and the later title and scroll blocks are skipped.
        if (extras != null) {
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            origin = extras.getString("uapprendElisee");

            // Loader id 112 is started and forced to load at once; its cursor arrives in
            // onLoadFinished.
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
            lastChapter = appUtils.getLastChapter(context, bookName);
            nightMode = prefs.getInt("modType", 1);
            // The default font size comes from a string resource parsed as an integer.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.xbeniraSecrete)));

            int shortcutInstalled = prefs.getInt("ShorcutInstalled", 0);
            int numRun = prefs.getInt("numRun", 0);
            int rateMeCall = prefs.getInt("rateMeCall", 0);

            if (origin != null) {
                if (origin.equals("Main")) {
                    // When this screen is opened from Main, the first-launch flag is cleared once.
                    if (appUtils.isFirstLaunch(context)) {
                        appUtils.setFirstLaunch(context, false);
                    }//end of if
                }//end of if
            }//end of if

            // From the second run on, an even run count shows the rate dialog as long as
            // rateMeCall is still 0. For example, numRun 4 with rateMeCall 0 shows it, while
            // numRun 3, or rateMeCall 1, goes to the shortcut check. That check installs the
            // shortcut only when the stored state differs from the current one and appUtils allows
            // it.
            if (numRun >= 2) {
                if (numRun % 2 == 0 && rateMeCall == 0) {
                    dialog = appUtils.showRateDialog(context, "dial");
                } else {
                    if (shortcutInstalled != appUtils.getShortcutState(context)) {
                        if (appUtils.shouldInstallShortcut(context))
                            appUtils.installShortcut(context);
                    }//end of if
                }//end of if
            }//end of if

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                LayoutInflater inflater = LayoutInflater.from(this);
                // The custom view replaces the default action bar title and shows the book name;
                // it is also the tap target that shows an ad.
                @SuppressLint("InflateParams") final View customView = inflater.inflate(R.layout.jugem_attendu, null);
                titleView = customView.findViewById(R.id.gglorifiRouge);
                actionBar.setCustomView(customView);
                actionBar.setDisplayShowCustomEnabled(true);

                if (titleView != null) {
                    titleView.setText(bookName);
                }//end of if
            }//end of if

            gridView = findViewById(R.id.nprepoFrapp);
            // Single choice mode lets getView mark the last chapter's cell as checked.
            gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

            adapter = new ChapterAdapter(this, R.layout.toucher_vacill, null, fromColumns, toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
                @Override
                public View getView(int currPos, View aConvertView, ViewGroup aParent) {
                    // Cells are recycled, so each call sets the colours again. The cell whose
                    // label equals lastChapter gets the highlight background and white text; every
                    // other cell gets the normal background and colour.
                    View v = super.getView(currPos, aConvertView, aParent);
                    // The holder of the latest cell is kept in a field so onDestroy can clear it.
                    viewHolder = (ViewHolder) v.getTag();

                    if (viewHolder != null) {
                        TextView textView = viewHolder.label;
                        if (textView.getText().toString().equals(lastChapter)) {
                            gridView.setItemChecked(currPos, true);
                            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.couvri_depui));
                            textView.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.vivront_passe));
                            textView.setTextColor(getResources().getColor(R.color.cdhujiRevel));
                        }//end of if
                    }//end of if
                    return v;
                }//end of method
            };//end of istantiate

            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    selectedText = v.findViewById(R.id.ulinstruPerfide);
                    // The label text is a chapter number such as 3, parsed to the Integer sent as
                    // Chap.
                    Integer selectedChapter = Integer.valueOf(selectedText.getText().toString());
                    final View selectedView = v;
                    selectedView.setSelected(true);
                    selectedText.setBackgroundResource(R.drawable.oublie_extorq);
                    selectedText.setTextColor(getResources().getColor(android.R.color.white));

                    SharedPreferences.Editor editor = prefs.edit();
                    // Stores the tapped chapter as text under a key built from last and the book
                    // name, replacing the earlier value for this book.
                    editor.putString("last" + bookName, String.valueOf(selectedChapter));
                    editor.apply();

                    Intent i = new Intent(CouverMonte.this, LinteDasie.class);
                    i.putExtra("Book", bookId);
                    i.putExtra("Chap", selectedChapter);
                    i.putExtra("ChapQuant", chapterCount);
                    i.putExtra("BookName", bookName);
                    i.putExtra("uapprendElisee", "Chap");

                    // A nonzero Daily flag finishes this screen before the reader starts, so it is
                    // not left underneath the reader.
                    if (dailyFlag != 0) {
                        finish();
                    }//end of if
                    startActivity(i);
                }//end of method
            });//end of inner class method
        }//end of if

        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows an ad for the current book id and records that one was shown, so the
                    // lifecycle methods close it.
                    AdManager.INSTANCE.showAd(context, bookId);
                    adShown = true;
                }//end of method
            });//end of inner class method
        }//end of if


        if (lastChapter != null) {
            // The scroll is posted so it runs after the grid is attached. lastChapter is
            // one-based, so chapter 5 selects position 4.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(Integer.parseInt(lastChapter) - 1);
                }//end of method
            });//end of inner class method
        }//end of if
    }//end of method

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.rendaie_hammoth, menu);

        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem menuHome = menu.findItem(R.id.menu_home);
        MenuItem menuStore = menu.findItem(R.id.menu_store);
        MenuItem menuVideo = menu.findItem(R.id.menu_video);

        menuHome.setVisible(true);

        // Store and video items are hidden unless their feature flags str and vid are enabled.
        if (!appUtils.isFeatureEnabled(context, "str")) {
            menuStore.setVisible(false);
        }//end of if

        if (!appUtils.isFeatureEnabled(context, "vid")) {
            menuVideo.setVisible(false);
        }//end of if

        // While night mode is stored, the night item shows a different title string.
        if (nightMode == 2) {
            nightItem.setTitle(getResources().getString(R.string.gallianHucwi));
        }//end of if

        return true;
    }//end of method

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            // Detaches the cursor and unlinks the adapter from the grid, so neither holds rows
            // after the screen is gone.
            adapter.swapCursor(null);
        }//end of if

        if (gridView != null) {
            gridView.setAdapter(null);
        }//end of if

        if (viewHolder != null) {
            viewHolder = null;
        }//end of if

        // Closes an ad only when one was shown from this screen.
        if (adShown) {
            AdManager.INSTANCE.closeAd();
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }//end of if
    }//end of method

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;

        // Branches that set intent fall through to the single startActivity at the end. Branches
        // that act directly return true early.
        if (id == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Home");
            }

            intent = new Intent(CouverMonte.this, RessuscMilieu.class);
        } else if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Favorites");
            }

            intent = new Intent(CouverMonte.this, InutiLoublie.class);
        } else if (id == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Notes");
            }

            intent = new Intent(CouverMonte.this, CommaProfane.class);
        } else if (id == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Marked");
            }

            intent = new Intent(CouverMonte.this, GouvernCondu.class);
        } else if (id == R.id.menu_daily) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Daily");
            }

            ArrayList<String> list = appUtils.getSavedList(context, "dailyVerse");

            // A non-empty saved daily list must hold at least eight entries. Indexes 0, 2 and 5
            // are parsed as chapter count, book id and chapter; 1, 3 and 4 are passed as text; 7
            // is parsed as a background value; 6 is not read.
            if (list.size() > 0) {
                int dailyChapterCount = Integer.parseInt(list.get(0));
                String dailyVerseText = list.get(1);
                int dailyBookId = Integer.parseInt(list.get(2));
                String dailyBookName = list.get(3);
                String dailyVerseNumber = list.get(4);
                int dailyChapter = Integer.parseInt(list.get(5));
                int dailyBackground = Integer.parseInt(list.get(7));
                String mOrigin = "Chap";
                appUtils.showDailyVerse(context, mOrigin, dailyChapterCount, dailyVerseText, dailyBookName, dailyVerseNumber, dailyChapter, dailyBookId, dailyBackground);
            }//end of if

            return (true);
        } else if (id == R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Random");
            }

            intent = new Intent(CouverMonte.this, InfamLiniq.class);
            intent.putExtra("uapprendElisee", "Random");

        } else if (id == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Night");
            }

            // Any stored value other than 1 switches to day mode, and only 1 switches to night.
            // For example, 2 becomes 1 and 1 becomes 2.
            if (nightMode == 2 || nightMode != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = 2;
            }//end of if

            // The new mode is saved under modType, and the activity is recreated so the theme and
            // the menu title follow it.
            prefs.edit().putInt("modType", nightMode).apply();

            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }//end of if
            return (true);
        } else if (id == R.id.menu_rateus) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Rate Us");
            }
            appUtils.rateApp(context);
            return true;
        } else if (id == R.id.menu_more) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "More apps");
            }

            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.vespritsSeratel)));
        } else if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Feedback");
            }

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.dgateaProst)});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.kdechireQuavon) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.kclaustrSauro));
        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Settings");
            }

            intent = new Intent(CouverMonte.this, ZebadTourm.class);
        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Remove ads");
            }

            final String aKey = context.getResources().getString(R.string.xvraimeZdmcs);
            final String bKey = context.getResources().getString(R.string.mprovoqCeluil);
            // If either of the two key resources is empty, the item returns without opening
            // JurereServion.
            if (aKey.equals("") || bKey.equals("")) {
                return true;
            }//end of if

            intent = new Intent(CouverMonte.this, JurereServion.class);
        } else if (id == R.id.menu_share) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Share app");
            }
            final Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wtoutesPasser));
            // The share text is followed by a store link built from this app's package name.
            share_intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.nconducTimbv) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            share_intent.setType("text/plain");
            intent = Intent.createChooser(share_intent, getResources().getString(R.string.ztrouvSages));
        } else if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Store");
            }

            appUtils.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Video");
            }

            appUtils.openFeature(context, "vid");
            return true;
        } else if (id == android.R.id.home) {
            // Up in the action bar behaves like Back, including the Remember redirect.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }//end of if

        startActivity(intent);
        return true;
    }//end of method

    @Override
    public void onPause() {

        super.onPause();

    }//end of method

    @Override
    public void onRestart() {

        super.onRestart();

        // Every return from the stopped state closes this screen and starts it again with its
        // original intent. onCreate then rebuilds the grid and reads the last chapter again, so a
        // chapter opened in the reader shows as highlighted.
        finish();
        startActivity(getIntent());
    }//end of method

    @Override
    public void onResume() {

        super.onResume();
        // font size setting becomes a scale of the form "1.<fontSize>"
        String scale = "1." + fontSize + "f";
        // For example, fontSize 5 gives the string 1.5f, which Float.parseFloat reads as 1.5, and
        // fontSize 12 gives 1.12.
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(scale));
    }//end of method

    @Override
    public void onStart() {
        super.onStart();
    }//end of method

    @Override
    public void onStop() {
        super.onStop();

        // The ad is closed here as well as in onDestroy, so it goes away as soon as the screen is
        // no longer visible.
        if (adShown) {
            AdManager.INSTANCE.closeAd();
        }
    }//end of method

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {

        // A null or closed cursor is ignored, leaving the grid and chapterCount as they were.
        if (cursor != null && !cursor.isClosed()) {
            adapter.swapCursor(cursor);
            chapterCount = cursor.getCount();
        }//end of if
    }//end of method

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

        if (adapter != null) {
            // swapCursor hands back the previous cursor, which is closed here because the adapter
            // no longer uses it.
            Cursor cursor = adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }//end of if
        }//end of if
    }//end of method
}//end of class
