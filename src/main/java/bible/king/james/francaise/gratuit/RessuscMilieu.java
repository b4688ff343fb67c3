/*
 * Runs the home screen: a grid of books loaded through a CursorLoader from one of three content
 * URIs, switched by three tabs or by swiping, plus a back-press exit dialog and an options menu
 * that opens other screens. onCreate reads stored preferences and selects the saved tab through
 * selectTab, which sets currentUri. Only then does it start loader 112, because onCreateLoader
 * builds its query from that URI. Each tab click saves the tab, calls selectTab and restarts the
 * loader, and onLoadFinished swaps the new cursor into the adapter. The last tapped book id and
 * tab are kept in preferences and used to scroll the grid back on later starts, and onResume acts
 * once on a stored ExtraData value by opening the matching screen.
 */
package bible.king.james.francaise.gratuit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import bible.king.james.francaise.gratuit.refugeignor.CommaProfane;
import bible.king.james.francaise.gratuit.refugeignor.CouverMonte;
import bible.king.james.francaise.gratuit.refugeignor.GouvernCondu;
import bible.king.james.francaise.gratuit.refugeignor.InfamLiniq;
import bible.king.james.francaise.gratuit.refugeignor.InutiLoublie;
import bible.king.james.francaise.gratuit.refugeignor.JurereServion;
import bible.king.james.francaise.gratuit.refugeignor.LinteDasie;
import bible.king.james.francaise.gratuit.retombeolivier.AffirmDamna;
import bible.king.james.francaise.gratuit.retombeolivier.ZebadTourm;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import tools.OnSwipeTouchListener;
import android.widget.SimpleCursorAdapter;

/**
 * The activity is its own loader and permission callback, so LoaderManager and EasyPermissions
 * both report back into these methods.
 */
public class RessuscMilieu extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, EasyPermissions.PermissionCallbacks {

    /**
     * Set in onCreate from a string resource and used by selectTab as the boundary between the two
     * part tabs; below 30 it hides the tab bar. Being static, it is shared by every instance.
     */
    public static int chapterCount;
    /**
     * Paired by index for the SimpleCursorAdapter: the cursor column nombre is written into the
     * text view qlangueOuverte of each grid cell.
     */
    private final String[] columnNames = { "nombre" };
    private final int[] viewIds = { R.id.qlangueOuverte };
    private AppCompatActivity activity;
    private GridView gridView;
    private TextView tabFirst, tabSecond, tabThird;
    private SharedPreferences.Editor prefsEditor;
    /**
     * lastBook is the cursor row id of the last tapped book; modType holds the AppCompat night
     * mode value, 1 or 2 after a toggle; fontSize feeds the scale built in onResume.
     */
    private int lastBook, modType, fontSize;
    /**
     * pendingExtra holds the stored ExtraData action that onResume carries out; launchSource is
     * the uapprendElisee extra of the launch intent, or nulo when that extra is absent or empty.
     */
    private String pendingExtra, launchSource = "nulo";
    private Dialog exitDialog, playDialog, toolDialog;
    private TextView titleView;
    /**
     * The URI onCreateLoader queries. It is only ever assigned from one of the three AffirmDamna
     * fields, which lets navigateTab compare it by reference.
     */
    private Uri currentUri;
    private TextView selectedItemText;
    private SimpleCursorAdapter adapter;
    private SimpleCursorAdapter.ViewBinder viewBinder;
    /**
     * Holds only the most recent runnable posted by scrollToPosition, so onPause and onDestroy can
     * remove it from the grid's queue.
     */
    private Runnable scrollRunnable;

    /**
     * Builds the EasyPermissions request used in onCreate for the notification permission; the
     * rationale text, button labels and dialog theme all come from resources.
     */
    private PermissionRequest buildPermissionDialog(int requestCode, String permission) {
        return new PermissionRequest.Builder(this, requestCode, permission)
                .setRationale(context.getString(R.string.rlesprCherche))
                .setPositiveButtonText(context.getString(R.string.yattristDahiz))
                .setNegativeButtonText(context.getString(R.string.hoffritMoqueri))
                .setTheme(R.style.betionMorte)
                .build();
    }

    /**
     * Left empty; EasyPermissions calls it from onRequestPermissionsResult when a request is
     * granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Falls back to the all-books URI when no tab has set one yet, so the loader is not built
        // on a null URI.
        if (currentUri == null) {
            currentUri = AffirmDamna.getInstance().allBooksUri;
        }
        // No projection, selection or sort order is passed, so the provider's defaults decide the
        // rows and their order. The adapter needs the nombre column plus the _id column that
        // CursorAdapter requires.
        return new CursorLoader(activity, currentUri, null, null, null,
                null);
    }

    /**
     * Highlights one tab, resets the other two, points currentUri at that tab's data and schedules
     * a scroll back to lastBook. Any unknown value, including the default vvisitatNiqwb, selects
     * the all-books tab. It only sets the URI, so callers must start or restart loader 112
     * afterwards for the grid to change.
     */
    public void selectTab(String selectedTab, final GridView view) {
        switch (selectedTab) {
            case "ncependSolomon":
                tabSecond.setBackgroundResource(R.drawable.eleve_teign);
                tabThird.setBackgroundResource(0);
                tabFirst.setBackgroundResource(0);
                tabFirst.setTextColor(Color.WHITE);
                tabThird.setTextColor(Color.WHITE);
                tabSecond.setTextColor(getResources().getColor(R.color.uryfetSabeen));
                currentUri = AffirmDamna.getInstance().firstPartUri;
                // Here positions match book ids only up to chapterCount. A last book past that
                // range scrolls to 0, which scrollToPosition treats as staying at the top.
                if (lastBook > chapterCount) {
                    scrollToPosition(view, 0);
                } else {
                    scrollToPosition(view, lastBook);
                }
                break;
            case "epestilPretre":
                tabThird.setBackgroundResource(R.drawable.eleve_teign);
                tabFirst.setBackgroundResource(0);
                tabSecond.setBackgroundResource(0);
                tabFirst.setTextColor(Color.WHITE);
                tabThird.setTextColor(getResources().getColor(R.color.uryfetSabeen));
                tabSecond.setTextColor(Color.WHITE);
                currentUri = AffirmDamna.getInstance().secondPartUri;
                // This tab lists only the books after the first chapterCount ones
                if (lastBook < chapterCount) {
                    scrollToPosition(view, 0);
                } else {
                    // Shifts the book id into this tab's positions: with chapterCount 30 and
                    // lastBook 34, the scroll target is 4.
                    scrollToPosition(view, lastBook - chapterCount);
                }
                break;
            default:
                tabFirst.setBackgroundResource(R.drawable.eleve_teign);
                tabThird.setBackgroundResource(0);
                tabSecond.setBackgroundResource(0);
                tabFirst.setTextColor(getResources().getColor(R.color.uryfetSabeen));
                tabThird.setTextColor(Color.WHITE);
                tabSecond.setTextColor(Color.WHITE);
                currentUri = AffirmDamna.getInstance().allBooksUri;
                // The full list starts at the first book, so lastBook is used unchanged.
                scrollToPosition(view, lastBook);
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null && !data.isClosed()) {
            // swapCursor replaces the adapter's cursor and returns the old one unclosed. A null or
            // already closed cursor is skipped, and the grid keeps its current contents.
            adapter.swapCursor(data);
        }
    }

    /**
     * After 500 ms, treats position as 1-based: it selects index position minus 1 and
     * smooth-scrolls over 120 ms so index position minus 2 sits at the top. For position 5 it
     * selects index 4 and scrolls to index 3. Zero or a negative position does nothing.
     */
    public void scrollToPosition(final GridView view, final int position) {
        if (view != null) {
            view.postDelayed(scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (position > 0) {
                        view.setSelection(position - 1);
                        view.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            }, 500);
        }
    }

    /**
     * Replaces the default back action: instead of finishing, it builds an exit dialog with exit,
     * more-apps, stay and close controls. The dialog is shown only while the activity exists and
     * is not finishing.
     */
    @Override
    public void onBackPressed() {
        exitDialog = new Dialog(this, R.style.betionMorte);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LinearLayout exit_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loffrir_biens, null);
        Button yes = exit_layout.findViewById(R.id.yes);
        Button more = exit_layout.findViewById(R.id.more);
        Button no = exit_layout.findViewById(R.id.no);
        ImageView close = exit_layout.findViewById(R.id.zsagemPeuvent);
        exitDialog.setContentView(exit_layout);
        if (activity == null || activity.isFinishing()) {
        } else {
            exitDialog.show();
        }

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog.cancel();
                // Marks the app as not running through utils, then finishAffinity closes this
                // activity and those below it in the task.
                utils.setAppRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog.cancel();
                tracker.logEvent(context, "Exit menu", "Button", "More");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the link stored in the vespritsSeratel string with whatever app handles
                // ACTION_VIEW, then exits the same way as the yes button.
                intent.setData(Uri.parse(getString(R.string.vespritsSeratel)));
                startActivity(intent);
                utils.setAppRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only dismisses the dialog; the activity stays open.
                exitDialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    /**
     * Order matters here: preferences are read first, the tab is selected to set currentUri, and
     * only then is loader 112 started. The lint suppression covers the swipe touch listener set on
     * the grid.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seuleme_eternel);
        activity = this;
        utils.setupWindow(context, getWindow());


        tabFirst = findViewById(R.id.vvisitatNiqwb);
        tabSecond = findViewById(R.id.ncependSolomon);
        tabThird = findViewById(R.id.epestilPretre);
        // Parsed from a string resource, so a non-numeric value would throw NumberFormatException
        // during startup.
        chapterCount = Integer.parseInt(context.getString(R.string.ppharaonIsrael));
        LinearLayout tabBar = findViewById(R.id.creposerLautel);

        // Below 30 the whole tab bar is hidden; the grid still shows whichever tab lastTab
        // selects.
        if (chapterCount < 30) {
            tabBar.setVisibility(View.GONE);
        }
        // Two stores are read: prefs is the default SharedPreferences, used for verTime and the
        // permission flags, while the other keys come from the inherited preferences object.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ViergesIndecel.verseFormat = preferences.getString("splafonPardess", "DEFAULT");
        // The default font size is itself a string resource parsed as an int.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.xbeniraSecrete)));
        lastBook = preferences.getInt("lastBook", 0);
        String lastTab = preferences.getString("lastTab", "vvisitatNiqwb");
        // numRun counts fresh launches from the splash or intro screens and drives the rating
        // prompts below.
        int numRun = preferences.getInt("numRun", 0);
        int isAlarm = preferences.getInt("isAlarm", 0);
        modType = preferences.getInt("modType", 1);
        String verTime = prefs.getString("verTime", utils.getCurrentTime());
        // The daily verse is set once, at verTime, and isAlarm records it; the settings move it.
        if (isAlarm == 0 && utils.scheduleDailyVerse(context, verTime)) {
            prefs.edit().putString("verTime", verTime).apply();
            preferences.edit().putInt("isAlarm", 1).apply();
        }
        // ExtraData names a screen for onResume to open once; it is cleared after use there and
        // again in onDestroy.
        pendingExtra = preferences.getString("ExtraData", "");
        int rateNow = preferences.getInt("rateMeNow", 0);
        int rateTool = preferences.getInt("rateMeTool", 0);
        // Current grants for location, phone state and, from Android M, drawing over other apps
        // are copied into the default preferences under the pref_perm keys. Before M,
        // overlayGranted stays false.
        boolean locationGranted = EasyPermissions.hasPermissions(activity.getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean phoneStateGranted = EasyPermissions.hasPermissions(activity.getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE);

        boolean overlayGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlayGranted = Settings.canDrawOverlays(context);
        }
        prefs.edit().putBoolean("pref_perm_location", locationGranted).apply();
        prefs.edit().putBoolean("pref_perm_state", phoneStateGranted).apply();
        prefs.edit().putBoolean("pref_perm_overlay", overlayGranted).apply();

        // With false as the last argument, the defaults from pref.xml are applied only if they
        // have never been applied, so values the user changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);

        // A single editor shared by the click handlers that store lastTab and lastBook.
        prefsEditor = preferences.edit();
        // Applies the stored night mode before the grid is filled; 1 and 2 are the AppCompat
        // values for light and dark.
        AppCompatDelegate.setDefaultNightMode(modType);


        Bundle bundle;
        // The bundle is assigned inside the condition, so getExtras is called once, and a null
        // result short-circuits to the else branch.
        if (getIntent() != null && (bundle = getIntent().getExtras()) != null && !bundle.isEmpty()) {
            String value = bundle.getString("uapprendElisee");
            launchSource = value != null && !value.isEmpty() ? value : "nulo";
        } else {
            launchSource = "nulo";
        }

        if (tracker != null) {
            tracker.logScreen(this, "Home");
        }


        // A run is counted only on a fresh start reached from the splash or intro screen.
        // Rotations, recreation after a night-mode toggle and intents carrying any other source
        // leave numRun unchanged.
        if (savedInstanceState == null && (launchSource.equals("Splash") || launchSource.equals("IntroActivity"))) {
            numRun += 1;
            preferences.edit().putInt("numRun", numRun).apply();

            if (utils.needsRefresh(context)) {
                utils.refresh(context);
            }

            // Unless rateMeTool is set, the tool dialog appears on every even run from the second:
            // runs 2, 4 and 6 show it, run 3 does not.
            if (rateTool == 0 && numRun >= 2 && numRun % 2 == 0) {
                toolDialog = utils.showRateDialog(context, "tool");
            }

            // Unless rateMeNow is set, the play dialog is tried only on the listed runs, and only
            // when utils.canShowPlayDialog allows it and a tracker exists.
            if (rateNow == 0 && (numRun == 3 || numRun == 5 || numRun == 7 ||
                    numRun == 11 || numRun == 15 || numRun == 19 || numRun == 23 ||
                    numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45)) {
                if (utils.canShowPlayDialog(context)) {
                    if (launchSource != null && tracker != null) {
                        playDialog = utils.showPlayDialog(context, activity);
                    }
                }
            }
        }


        // Swaps the action bar title for a custom view; its title text is later given a click
        // listener that opens the play dialog.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View customActionViewContainer = LayoutInflater.from(this).inflate(R.layout.jugem_attendu, null);

            titleView = customActionViewContainer.findViewById(R.id.gglorifiRouge);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customActionViewContainer);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0f);

            titleView.setText(getResources().getString(R.string.sbattraSamai));
        }


        gridView = findViewById(R.id.vdormaitResea);
        // Single choice mode lets the tapped cell stay marked through setSelected and
        // setSelection.
        gridView.setTextFilterEnabled(true);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);


        // Restores the last tab and sets currentUri before initLoader below reads it in
        // onCreateLoader.
        selectTab(lastTab, gridView);


        // Loader id 112 is shared by the three tab handlers, whose restartLoader calls drop the
        // old query and build a new one from the updated currentUri.
        LoaderManager.getInstance(activity).initLoader(112, null, this);


        // Created without a cursor, which onLoadFinished supplies. FLAG_REGISTER_CONTENT_OBSERVER
        // makes the adapter watch its cursor for content changes.
        adapter = new SimpleCursorAdapter(context, R.layout.xvifj_paroles, null, columnNames,
                viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
        };
        gridView.setAdapter(adapter);


        tabFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls utils.lockView on the grid with 1000, then saves, selects and reloads the
                // tab. selectTab must run before restartLoader because onCreateLoader reads
                // currentUri.
                utils.lockView(gridView, 1000);
                prefsEditor.putString("lastTab", "vvisitatNiqwb").apply();
                selectTab("vvisitatNiqwb", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, RessuscMilieu.this);
            }
        });

        tabSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.lockView(gridView, 1000);
                prefsEditor.putString("lastTab", "ncependSolomon").apply();
                selectTab("ncependSolomon", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, RessuscMilieu.this);
            }
        });

        tabThird.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                utils.lockView(gridView, 1000);
                // Same sequence as the other tabs, with the epestilPretre key that selectTab maps
                // to the second-part URI.
                prefsEditor.putString("lastTab", "epestilPretre").apply();
                selectTab("epestilPretre", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, RessuscMilieu.this);
            }
        });

        // The row id from the cursor's _id column is treated as the book id. It is saved as
        // lastBook for the next scroll restore and passed, with the cell text, as Book and
        // BookName to CouverMonte, with Main as the launch source.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                selectedItemText = view.findViewById(R.id.qlangueOuverte);
                String selectedBook = selectedItemText.getText().toString();
                prefsEditor.putInt("lastBook", (int) id);
                prefsEditor.apply();
                view.setSelected(true);
                Intent intent = new Intent(RessuscMilieu.this, CouverMonte.class);
                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", selectedBook);
                intent.putExtra("uapprendElisee", "Main");
                startActivity(intent);
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.logEvent(context, "Home title", "Click", "Play");
                playDialog = utils.showPlayDialog(context, RessuscMilieu.this);
            }
        });

        // Swiping right moves to the previous tab and swiping left to the next. Both go through
        // navigateTab, which clicks the target tab so the same save, select and reload path runs.
        gridView.setOnTouchListener(new OnSwipeTouchListener(RessuscMilieu.this) {
            @Override
            public void onSwipeRight() {
                navigateTab("prev");
            }

            @Override
            public void onSwipeLeft() {
                navigateTab("next");
            }
        });

        // Registers the ViergesIndecel singleton with utils; its verseFormat was set from
        // preferences earlier in onCreate.
        utils.register(ViergesIndecel.getInstance());

        // On Android 13 and above, notification permission is requested with code 20 when missing.
        // The result comes back through onRequestPermissionsResult to the empty callbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!EasyPermissions.hasPermissions(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS)) {
                EasyPermissions.requestPermissions(buildPermissionDialog(20, Manifest.permission.POST_NOTIFICATIONS));
            }
        }
    }

    /**
     * Hides the store and video items when utils reports those features as off. In dark mode
     * (modType 2), it retitles the night item from a string resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.rendaie_hammoth, menu);
        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);
        if (!utils.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }
        if (!utils.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }

        if (modType == 2) {
            nightItem.setTitle(getResources().getString(R.string.gallianHucwi));
        }

        return true;
    }

    /**
     * Releases what the screen holds: detaches the adapter, drops its cursor, closes any dialog
     * still referenced and cancels the pending scroll.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        utils.setActive(false, RessuscMilieu.this);
        pendingExtra = null;

        if (gridView != null) {
            gridView.setAdapter(null);
        }

        if (adapter != null) {
            adapter.swapCursor(null);
        }

        if (viewBinder != null) {
            viewBinder = null;
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if (playDialog != null) {
            playDialog.dismiss();
            playDialog.cancel();
        }

        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }

        if (gridView != null && scrollRunnable != null) {
            gridView.removeCallbacks(scrollRunnable);
        }

        // ExtraData is also cleared in the BiblePreferences file, opened here by name in
        // MODE_MULTI_PROCESS.
        getApplicationContext().getSharedPreferences("BiblePreferences",
                Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }

    /**
     * Each branch logs the choice when a tracker exists. It then either handles the item and
     * returns early, or sets menu, which the single startActivity at the end launches. Unknown ids
     * are consumed by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent menu;
        int itemId = item.getItemId();

        if (itemId == R.id.menu_fav) {
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Favorites");
            }
            menu = new Intent(this, InutiLoublie.class);

        } else if (itemId == R.id.menu_notes) {

            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Notes");
            }
            menu = new Intent(this, CommaProfane.class);

        } else if (itemId == R.id.menu_high) {

            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Marked");
            }
            menu = new Intent(this, GouvernCondu.class);

        } else if (itemId == R.id.menu_daily) {

            if (tracker != null) {
                tracker.logEvent(context, "Chapter menu", "Click", "Daily");
            }

            // The saved daily verse list is read by position: 0 chapter count, 1 text, 2 book id,
            // 3 book name, 4 verse number, 5 chapter, 7 background; index 6 is not read. An empty
            // list means none is saved, so the random screen opens instead.
            ArrayList<String> dailyText = utils.getSavedList(context, "dailyVerse");

            if (dailyText.size() > 0) {
                int chapters = Integer.parseInt(dailyText.get(0));
                String verse = dailyText.get(1);
                int b_id = Integer.parseInt(dailyText.get(2));
                String bkname = dailyText.get(3);
                String verseNumber = dailyText.get(4);
                int chapter = Integer.parseInt(dailyText.get(5));
                int background = Integer.parseInt(dailyText.get(7));
                utils.showDailyVerse(context, "Main", chapters, verse, bkname, verseNumber, chapter, b_id, background);
                return true;
            } else {
                menu = new Intent(this, InfamLiniq.class);
                menu.putExtra("uapprendElisee", "Random");
            }

        } else if (itemId == R.id.menu_random) {

            if (tracker != null) {
                tracker.logEvent(context, "Chapter menu", "Click", "Random");
            }

            menu = new Intent(this, InfamLiniq.class);
            menu.putExtra("uapprendElisee", "Random");

        } else if (itemId == R.id.menu_night) {

            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Night");
            }

            // Toggles between 2 and 1, and any other stored value goes to 1. The choice is saved
            // and the activity recreated so the new mode takes effect.
            if (modType == 2) {
                AppCompatDelegate.setDefaultNightMode(1);
                modType = 1;
            } else if (modType == 1) {
                AppCompatDelegate.setDefaultNightMode(2);
                modType = 2;
            } else {
                AppCompatDelegate.setDefaultNightMode(1);
                modType = 1;
            }

            preferences.edit().putInt("modType", modType).apply();

            if (activity == null || activity.isFinishing()) {
            } else {
                activity.recreate();
            }

            return true;

        } else if (itemId == R.id.menu_rateus) {

            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Rate Us");
            }

            utils.rateApp(context);
            return true;

        } else if (itemId == R.id.menu_more) {

            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "More apps");
            }
            menu = new Intent(Intent.ACTION_VIEW);
            menu.setData(Uri.parse(getResources().getString(R.string.vespritsSeratel)));

        } else if (itemId == R.id.menu_feedback) {

            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Feedback");
            }
            // message/rfc822 narrows the chooser to apps that handle mail, addressed to the
            // dgateaProst resource with the package name in the subject.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.dgateaProst)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.kdechireQuavon) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            menu = Intent.createChooser(emailIntent, getResources().getString(R.string.kclaustrSauro));

        } else if (itemId == R.id.menu_settings) {

            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Settings");
            }
            menu = new Intent(this, ZebadTourm.class);

        } else if (itemId == R.id.menu_ads) {

            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Remove ads");
            }

            // Both of these string resources must be non-empty before JurereServion opens;
            // otherwise the tap is consumed and nothing happens.
            if (getResources().getString(R.string.xvraimeZdmcs).equals("")) {
                return true;
            }

            if (getResources().getString(R.string.mprovoqCeluil).equals("")) {
                return true;
            }

            menu = new Intent(this, JurereServion.class);

        } else if (itemId == R.id.menu_share) {

            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Share app");
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wtoutesPasser));
            // The share text is the resource message followed by a play.google.com link built from
            // this app's package name.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.nconducTimbv) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            sendIntent.setType("text/plain");
            menu = Intent.createChooser(sendIntent, getResources().getString(R.string.ztrouvSages));

        } else if (itemId == R.id.menu_store) {

            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Store");
            }
            utils.openFeature(context, "str");
            return true;

        } else if (itemId == R.id.menu_video) {

            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Video");
            }
            utils.openFeature(context, "vid");
            return true;
        } else {
            return true;
        }

        startActivity(menu);
        return true;
    }

    /**
     * Removes the last pending scroll so it does not run while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (gridView != null && scrollRunnable != null) {
            gridView.removeCallbacks(scrollRunnable);
        }
    }

    /**
     * Passes results on to EasyPermissions, which reports them to onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    /**
     * Runs the utils.shouldFinish check, applies the font scale, then opens at most one screen
     * named by pendingExtra.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (utils.shouldFinish(this)) {
            finish();
        }

        // Builds the scale as text: fontSize 5 gives "1.5f", parsed to 1.5, and fontSize 12 gives
        // 1.12. Float.parseFloat accepts the trailing f.
        final float fontSizePrev = Float.parseFloat("1." + fontSize + "f");
        utils.applyFontScale(this, getResources().getConfiguration(), fontSizePrev);
        Intent tool;

        if (pendingExtra != null && !pendingExtra.equals("")) {
            switch (pendingExtra) {
                // Remember opens LinteDasie at the saved verse, reading indices 0, 2, 3, 4 and 5
                // of the rememberVerse list. With an empty list, the intent is still sent, only
                // without extras.
                case "Remember":
                    tool = new Intent(context, LinteDasie.class);
                    ArrayList<String> remText = utils.getSavedList(context, "rememberVerse");
                    if (remText.size() > 0) {
                        int chapters = Integer.parseInt(remText.get(0));
                        int bookId = Integer.parseInt(remText.get(2));
                        String bookname = remText.get(3);
                        int chap = Integer.parseInt(remText.get(5));
                        int verse = Integer.parseInt(remText.get(4));
                        tool.putExtra("Book", bookId);
                        tool.putExtra("Chap", chap);
                        tool.putExtra("Ver", verse);
                        tool.putExtra("ChapQuant", chapters);
                        tool.putExtra("BookName", bookname);
                        tool.putExtra("Daily", 0);
                        tool.putExtra("uapprendElisee", "Remember");
                    }
                    break;
                // Daily opens InfamLiniq with the saved daily verse, using the same list layout as
                // the menu's Daily item, but with the verse and chapter numbers passed as ints.
                case "Daily":
                    tool = new Intent(context, InfamLiniq.class);
                    ArrayList<String> dailyText = utils.getSavedList(context, "dailyVerse");
                    if (dailyText.size() > 0) {
                        int chapters = Integer.parseInt(dailyText.get(0));
                        String verse = dailyText.get(1);
                        int b_id = Integer.parseInt(dailyText.get(2));
                        String bkname = dailyText.get(3);
                        int vs_id = Integer.parseInt(dailyText.get(4));
                        int chapter_id = Integer.parseInt(dailyText.get(5));
                        int imgBg = Integer.parseInt(dailyText.get(7));
                        tool.putExtra("ChapQuant", chapters);
                        tool.putExtra("v_text", verse);
                        tool.putExtra("b_name", bkname);
                        tool.putExtra("v_number", vs_id);
                        tool.putExtra("c_number", chapter_id);
                        tool.putExtra("b_id", b_id);
                        tool.putExtra("imgBg", imgBg);
                        tool.putExtra("uapprendElisee", "Daily");
                    }
                    break;
                case "Random":
                    tool = new Intent(context, InfamLiniq.class);
                    break;
                case "Settings":
                    tool = new Intent(context, ZebadTourm.class);
                    break;
                case "Favorites":
                    tool = new Intent(context, InutiLoublie.class);
                    break;
                case "Notes":
                    tool = new Intent(context, CommaProfane.class);
                    break;
                // Any other value leaves tool null, so nothing opens and pendingExtra is kept.
                default:
                    tool = null;
            }
        } else {
            tool = null;
        }

        // The action runs once: the field and the stored ExtraData are cleared before launching.
        // FLAG_ACTIVITY_NEW_TASK is added to every intent started here.
        if (tool != null) {
            pendingExtra = null;
            preferences.edit().putString("ExtraData", "").apply();
            tool.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(tool);
        }
    }

    /**
     * Runs the same utils.shouldFinish check as onResume, so either path can close the screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (utils.shouldFinish(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Left empty; a denied request changes nothing on this screen.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Cycles the tabs by clicking them: next goes from all books to the first part, to the second
     * part and back; prev goes the other way. URIs are compared by reference, which matches
     * because currentUri is only assigned from these fields. An unknown direction or URI does
     * nothing.
     */
    public void navigateTab(String direction) {
        switch (direction) {
            case "next":
                if (currentUri == AffirmDamna.getInstance().allBooksUri) {
                    tabSecond.performClick();
                } else if (currentUri == AffirmDamna.getInstance().firstPartUri) {
                    tabThird.performClick();
                } else if (currentUri == AffirmDamna.getInstance().secondPartUri) {
                    tabFirst.performClick();
                }
                break;
            case "prev":
                if (currentUri == AffirmDamna.getInstance().allBooksUri) {
                    tabThird.performClick();
                } else if (currentUri == AffirmDamna.getInstance().firstPartUri) {
                    tabFirst.performClick();
                } else if (currentUri == AffirmDamna.getInstance().secondPartUri) {
                    tabSecond.performClick();
                }
                break;
        }
    }

    /**
     * Detaches the cursor and closes it, since swapCursor returns the old cursor without closing
     * it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor cursor = adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
