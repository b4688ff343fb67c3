/*
 * Builds the favorites screen around one CursorLoader. onCreate wires the list, a header row and a
 * VerseAdapter subclass whose getView both renders each row and attaches its click handlers, and
 * onLoadFinished swaps in every new cursor. Actions arrive from three entry points: the row
 * context menu, the color bottom sheet opened through saveAndShowSheet, and the row icons. The
 * sheet gets its verse data only through preferences keys written before it opens and read back in
 * jsauvaMichal. Fields shared by these paths, such as cursor and bottomSheet, are reset in onPause
 * and onDestroy, which close the sheet and release the cursor.
 */
package bible.king.james.francaise.gratuit.refugeignor;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import bible.king.james.francaise.gratuit.ViergesIndecel;
import bible.king.james.francaise.gratuit.BaseActivity;
import bible.king.james.francaise.gratuit.RessuscMilieu;
import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.retombeolivier.AffirmDamna;
import bible.king.james.francaise.gratuit.retombeolivier.ZebadTourm;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import modals.NoteModal;
import adapters.VerseAdapter;

/**
 * Lists the verses returned by the AffirmDamna favorites URI. Each row shows book name, chapter,
 * verse, an optional heading, a cross-reference note and a mark color. Rows can be marked,
 * favorited, shared, copied or noted through a context menu and a color bottom sheet, and each
 * change restarts loader 112 so the list is queried again.
 */
public class InutiLoublie extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Set to this in onCreate. It is the owner passed to LoaderManager.getInstance and the
     * activity checked with isFinishing before the sheet is shown.
     */
    private AppCompatActivity activity;
    /**
     * Points at the adapter's current cursor, refreshed in getView and onContextItemSelected. The
     * context menu moves it to the long-pressed row before reading mark and libro, so its position
     * depends on whichever path ran last.
     */
    private Cursor cursor;
    /**
     * Starts with no cursor and receives each loaded one through swapCursor in onLoadFinished.
     */
    private VerseAdapter adapter;
    /**
     * The content frame above the inflated layout. The loading overlay is added to it, and every
     * snackbar on this screen anchors to it.
     */
    private ViewGroup rootView;
    /**
     * The title view inside the custom action bar layout. It is assigned only when
     * getSupportActionBar returns a bar.
     */
    private TextView headerText;
    private ListView listView;
    /**
     * Overwritten on every getView call, so it always holds the last row bound, not a selected or
     * long-pressed row.
     */
    private VerseAdapter.ViewHolder currentHolder;
    /**
     * Non-null only while a sheet built by saveAndShowSheet exists. Every closing path dismisses
     * it and sets the field back to null.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Cursor columns bound by index to the three view ids below, so both arrays must keep the same
     * length and order.
     */
    String[] columnNames = {"texto", "numero", "capitulo"};
    int[] viewIds = {R.id.jnationsAbonda, R.id.taudedaPorti, R.id.ykuxyaComplai};
    /**
     * The unmarked row background. getView paints it on unmarked rows, onCreateContextMenu
     * compares against it to choose the mark item's title, and the unmark branch animates toward
     * it.
     */
    private int defaultColor;
    /**
     * Read once in onCreate and reused in every onResume, so a changed preference reaches this
     * screen only when it is created again.
     */
    private int fontSize;
    private int verseIndex;
    /**
     * Set when a note editor is opened from this screen, so the note modal is closed once in
     * onDestroy instead of after every edit.
     */
    private boolean notesChanged;
    /**
     * Covers the content frame from onCreate until the first onLoadFinished hides it.
     */
    private RelativeLayout loadingLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity assigns prefs, appUtils, appContext, analytics and verseStore before its
        // own super.onCreate, so all of them are ready once this call returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eurent_fassio);
        // The shared static is reset to tab 0 each time this screen is created.
        ViergesIndecel.selectedTab = 0;
        activity = this;

        appUtils.setupWindow(appContext, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The default title is turned off and replaced by the jugem_attendu layout, whose
            // gglorifiRouge view receives the screen title below.
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.jugem_attendu, null);
            headerText = customView.findViewById(R.id.gglorifiRouge);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (analytics != null) {
            analytics.logScreen(this, "Favorites");
        }

        headerText.setText(getResources().getString(R.string.idhommeNouvel));
        // The fallback font size goes through Integer.parseInt, so that string resource must hold
        // a plain integer.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.xbeniraSecrete)));
        // Copied into the shared static on every creation, so getView below and any other screen
        // that formats verses use the value saved now.
        ViergesIndecel.verseFormat = prefs.getString("splafonPardess", "DEFAULT");

        // Every restartLoader call in this class reuses loader id 112, so changing it in one place
        // would leave the list without refreshes. forceLoad starts the query right away.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        defaultColor = getResources().getColor(R.color.jwmkedDrvna);
        rootView = (ViewGroup) findViewById(android.R.id.content);

        // verseIndex stays 0 when there are no extras or no "Ver" key, and 0 means no row is
        // scrolled to.
        Bundle intentData = getIntent().getExtras();
        if (intentData != null) {
            verseIndex = intentData.getInt("Ver");
        }

        listView = findViewById(R.id.kdisanDidoles);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Full-screen overlay on the content view until the first load finishes.
        loadingLayout = new RelativeLayout(this);
        // Uses the same color as unmarked rows, so the overlay and the list it uncovers share one
        // background.
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.jwmkedDrvna));

        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same spinner also serves as the list's empty view. While the adapter has no rows,
        // the ListView hides itself and shows the spinner, and it reverses this once rows arrive.
        listView.setEmptyView(progressBar);
        // These 100 values are pixels, not dp, so the spinner's size varies with screen density.
        RelativeLayout.LayoutParams layoutParamsInner = new RelativeLayout.LayoutParams(100, 100);
        layoutParamsInner.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, layoutParamsInner);

        // Added as the last child, so it draws above the inflated layout. onLoadFinished only
        // makes it invisible and never removes it.
        rootView.addView(loadingLayout);

        // A second copy of the title, placed inside the list so it scrolls away with the verses
        // while the action bar title stays.
        TextView headerTextView = new TextView(this);
        headerTextView.setText(getResources().getString(R.string.idhommeNouvel));
        // setTextSize with one argument takes sp, so this size follows the user's font scale,
        // unlike the fixed pixel size of the spinner.
        headerTextView.setTextSize(34);
        headerTextView.setTextColor(getResources().getColor(R.color.rpublierMastu));
        // 15 dp of padding at the start, top and bottom, converted to pixels for this display,
        // with no padding at the end.
        headerTextView.setPadding(appUtils.dpToPx(appContext, 15.0f), appUtils.dpToPx(appContext, 15.0f), 0, appUtils.dpToPx(appContext, 15.0f));
        headerTextView.setGravity(GravityCompat.START);

        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerTextView.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // A newly created TextView has no layout params, so this branch is the one that runs
            // here.
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerTextView.setLayoutParams(params);

        // The header can't be selected and takes list position 0, so every list position is one
        // more than its cursor row. onContextItemSelected subtracts 1 for that reason.
        listView.addHeaderView(headerTextView, null, false);

        // Created with a null cursor and flags 0, so the adapter registers no content observer and
        // never queries again on its own. Every refresh comes from restarting loader 112.
        adapter = new VerseAdapter(this,
                R.layout.triomph_couche,
                null,
                columnNames,
                viewIds, 0, 0) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Keeps the adapter's current cursor in the field that onDestroy closes. The
                // column reads below expect the cursor to sit on this row after super.getView.
                cursor = getCursor();
                // SimpleCursorAdapter moves its cursor to position and, through bindView, writes
                // texto, numero and capitulo into the three mapped views. position is already the
                // cursor row here, because the ListView wraps this adapter to account for the
                // header.
                View cellView = super.getView(position, convertView, parent);
                currentHolder = (VerseAdapter.ViewHolder) cellView.getTag();
                TextView tvVerseText = currentHolder.verseText;
                TextView tvVerseNumber = currentHolder.verseNumber;
                TextView tvChapterNumber = currentHolder.chapterNumber;
                TextView tvBookName = currentHolder.bookName;
                TextView tvNoteText = currentHolder.noteText;
                TextView tvHeadingText = currentHolder.headingText;
                ImageView imgMenuIcon = currentHolder.menuButton;
                ImageView imgShareIcon = currentHolder.shareButton;

                // These labels are read before the chapter view is rewritten with a trailing
                // colon, and the click handlers capture these unchanged values.
                final String chapterLabel = tvChapterNumber.getText().toString();
                final String verseLabel = tvVerseNumber.getText().toString();
                final String rawVerseText = tvVerseText.getText().toString();
                // The format comes from the static that onCreate read from preferences. The result
                // goes both to the screen and to the share dialog below.
                final String formattedVerseText = appUtils.formatVerse(rawVerseText, ViergesIndecel.verseFormat);
                final String markColor = cursor.getString(cursor.getColumnIndexOrThrow("mark"));

                // Both labels and the "libro" column must be plain integers, or Integer.parseInt
                // throws NumberFormatException.
                final int chapterNo = Integer.parseInt(chapterLabel);
                final int verseNo = Integer.parseInt(verseLabel);
                final int bookIdentifier = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // bookIndex feeds getComment and getHeading, while the raw libro number goes to
                // getBookName, getChapterCount and openVerse, so the two values must not be
                // swapped.
                final int bookIndex = verseStore.getBookIndex(bookIdentifier);
                final String bookNameText = verseStore.getBookName(bookIdentifier);
                // Html.fromHtml renders any markup in the formatted text. The context menu later
                // reads this view back, so it sees the rendered text without tags.
                tvVerseText.setText(Html.fromHtml(formattedVerseText));
                tvBookName.setText(bookNameText);
                // For example, chapter "3" is shown as "3:". onContextItemSelected strips the
                // colon before parsing, so the two places must change together.
                tvChapterNumber.setText(String.format("%s:", chapterLabel));

                // A mark of "0" means the row has no color, and any other value is a color index
                // for colorNameAt. The value must be numeric even when it is "0", because it is
                // parsed before the check.
                int colorID = Integer.parseInt(markColor);
                if (!markColor.equals("0")) {
                    // For example, a mark of "4" calls colorNameAt(4), and resolveColor turns that
                    // name into the color painted behind the whole row.
                    cellView.setBackgroundColor(appUtils.resolveColor(appContext, appUtils.colorNameAt(colorID)));
                    // These extra tints apply only when the "modType" preference is 2. Its default
                    // is 1.
                    if (prefs.getInt("modType", 1) == 2) {
                        imgShareIcon.setColorFilter(appContext.getResources().getColor(R.color.cdhujiRevel));
                        imgMenuIcon.setColorFilter(appContext.getResources().getColor(R.color.uryfetSabeen));
                        tvChapterNumber.setTextColor(appContext.getResources().getColor(R.color.uryfetSabeen));
                        tvVerseNumber.setTextColor(appContext.getResources().getColor(R.color.uryfetSabeen));
                        tvBookName.setTextColor(appContext.getResources().getColor(R.color.uryfetSabeen));
                    }
                }
                else {
                    // Views are recycled, so this branch resets the background and every tint a
                    // marked row may have left on the reused view.
                    cellView.setBackgroundColor(defaultColor);
                    imgShareIcon.setColorFilter(appContext.getResources().getColor(R.color.ohdyzfEcrivi));
                    imgMenuIcon.setColorFilter(appContext.getResources().getColor(R.color.rpublierMastu));
                    tvChapterNumber.setTextColor(appContext.getResources().getColor(R.color.cdhujiRevel));
                    tvVerseNumber.setTextColor(appContext.getResources().getColor(R.color.cdhujiRevel));
                    tvBookName.setTextColor(appContext.getResources().getColor(R.color.cdhujiRevel));
                }

                // A resource value of "1" turns cross-reference notes on. When there is no
                // reference, the note view is hidden and its text cleared. The context menu later
                // reads that text to decide whether copying the note is offered.
                if (getResources().getString(R.string.rjosiaImagine).equals("1")) {
                    // The lookup runs for every bound row, recycled views included, so the note
                    // shown always belongs to the row now in the view.
                    String referenceTags = verseStore.getComment(bookIndex, chapterNo, verseNo);
                    if (referenceTags != null) {
                        tvNoteText.setVisibility(View.VISIBLE);
                        tvNoteText.setText(Html.fromHtml(referenceTags));
                    } else {
                        tvNoteText.setVisibility(View.GONE);
                        tvNoteText.setText("");
                    }
                } else {
                    tvNoteText.setVisibility(View.GONE);
                    tvNoteText.setText("");
                }

                if (getResources().getString(R.string.jihvmsZkuni).equals("1")) {
                    // Headings have their own resource switch with the same "1" convention and the
                    // same lookup by book index, chapter and verse.
                    String sectionTextData = verseStore.getHeading(bookIndex, chapterNo, verseNo);
                    if (sectionTextData != null) {
                        // A heading record may hold several fields separated by "|". split takes a
                        // regex, so the pipe is escaped, and only the first field is shown: "A|B"
                        // shows "A".
                        String[] parts = sectionTextData.split("\\|"); tvHeadingText.setVisibility(View.VISIBLE);
                        tvHeadingText.setText(parts[0]);
                    } else {
                        tvHeadingText.setVisibility(View.GONE);
                    }
                } else {
                    tvHeadingText.setVisibility(View.GONE);
                }

                // Listeners are set on every call because a recycled view must capture this row's
                // book, chapter and verse, not the last row's.
                cellView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the verse in its book and passes the chapter count from verseStore
                        // and "Fav" as the origin label.
                        appUtils.openVerse(appContext, bookNameText, chapterNo, bookIdentifier, verseNo, verseStore.getChapterCount(bookIdentifier), 0, "Fav");
                    }
                });

                imgMenuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The request bubbles up to the ListView, which is registered for context
                        // menus, so onCreateContextMenu builds the menu for this row.
                        openContextMenu(view);
                    }
                });

                imgShareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the "FB" form of the share text with the verse after formatVerse.
                        // The context menu's Facebook item builds the same form from the text
                        // shown in the row.
                        String verseShare = appUtils.buildShareText(appContext, "FB", bookNameText, chapterLabel, verseLabel, formattedVerseText);
                        analytics.logEvent(appContext, "Verse", "Menu", "Facebook");
                        // Quotes the verse and links the Play Store page of this package, with a
                        // referrer naming Facebook as the source.
                        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                                .setQuote(verseShare)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        new ShareDialog(InutiLoublie.this).show(shareContent);
                    }
                });

                return cellView;
            }
        };

        // Long presses on a row, and openContextMenu calls from the row icon, reach
        // onCreateContextMenu and onContextItemSelected with an AdapterContextMenuInfo for that
        // row.
        listView.setAdapter(adapter);
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped row is marked selected and the list is queried again, so changes made
                // elsewhere show up.
                view.setSelected(true);
                LoaderManager.getInstance(activity).restartLoader(112, null, InutiLoublie.this);
            }
        });

        if (verseIndex != 0) {
            // Posted so the selection runs after the list has laid out. verseIndex is a list
            // position, so it counts the header as 0.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(verseIndex);
                }
            });
        }

    }

    /**
     * Stores the target verse in preferences before showing the color sheet, because the sheet's
     * buttons call jsauvaMichal with only the clicked view. favPosition is a list position that
     * counts the header, and priorColor is the row's current background color.
     */
    public void saveAndShowSheet(String verseId, int favPosition, int priorColor, String verseNum, String verseTextString, String bookName, int chapter, int book) {
        // The dialog is built and shown on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                // These keys are the only link to jsauvaMichal. Each new sheet overwrites the
                // previous values, so a button acts on the verse whose sheet was opened last.
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", favPosition);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapter);
                editor.putInt("ver_id_libro", book);
                editor.putString("taudedaPortiber", verseNum);
                editor.putString("ver_text", verseTextString);
                editor.putString("ver_nombre_libro", bookName);
                // apply updates the in-memory preferences at once and writes to disk later, so
                // jsauvaMichal reads these values even right after.
                editor.apply();
                LayoutInflater inflater = getLayoutInflater();
                // API 21 and later use a different sheet layout. Both layouts must contain buttons
                // with the ids handled in jsauvaMichal.
                int layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.baptis_fleuv : R.layout.dispe_josep;
                // Inflated without a parent, because setContentView on the dialog supplies one.
                View sheetView = inflater.inflate(layoutId, null);
                // A new dialog is built each time. The field keeps only the latest one, for
                // jsauvaMichal, onPause and onDestroy to close.
                bottomSheet = new BottomSheetDialog(InutiLoublie.this);
                bottomSheet.setContentView(sheetView);
                // Showing a dialog from a finishing activity fails for lack of a valid window, so
                // in that case the sheet is built but not shown.
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    // Click handler for the buttons of the verse bottom sheet
    public void jsauvaMichal(View view) {
        // The sheet is closed and the field cleared first, so a repeated call finds no dialog.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // These defaults apply only if saveAndShowSheet never stored values. vReq falls back to
        // defaultColor so the animation starts from the unmarked background.
        String vI = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("taudedaPortiber", "1");
        String verseText = prefs.getString("ver_text", "");
        String bookName = prefs.getString("ver_nombre_libro", "");
        int vPo = prefs.getInt("ver_position_color", 0);
        int vReq = prefs.getInt("ver_prior_color", defaultColor);
        int chapter = prefs.getInt("ver_capitulo", 0);
        int book = prefs.getInt("ver_id_libro", 0);
        // vPo is a list position that counts the header, as stored by saveAndShowSheet.
        View vi = appUtils.getViewByPosition(vPo, listView);

        int id = view.getId();
        // Built for every button, though only the share branch sends it. It uses the "Other" form,
        // like the context menu's share item.
        String shareString = appUtils.buildShareText(appContext, "Other", bookName, String.valueOf(chapter), verseNumber, verseText);
        // Every color branch follows one pattern. When setMark returns true, the row animates from
        // its prior color to the chosen one with duration 300 and a snackbar confirms. When it
        // returns false, it animates from the chosen color back to the prior one.
        if (id == R.id.gray) {
                // keyFor turns the color name into the value stored as the verse's mark, and the
                // same name goes to resolveColor for the animation color. Each color branch below
                // pairs one button id with one such name.
                if (verseStore.setMark(vI, appUtils.keyFor("lmarieeRemplis"))) {
                    appUtils.animateBackground(appContext, vi, vReq, appUtils.resolveColor(appContext, "lmarieeRemplis"), 300, 0);
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                } else {
                    appUtils.animateBackground(appContext, vi, appUtils.resolveColor(appContext, "lmarieeRemplis"), vReq, 300, 0);
                }
        } else if (id == R.id.blue) {
                if (verseStore.setMark(vI, appUtils.keyFor("cnuqueCour"))) {
                    appUtils.animateBackground(appContext, vi, vReq, appUtils.resolveColor(appContext, "cnuqueCour"), 300, 0);
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                } else {
                    appUtils.animateBackground(appContext, vi, appUtils.resolveColor(appContext, "cnuqueCour"), vReq, 300, 0);
                }
        } else if (id == R.id.pink) {
                if (verseStore.setMark(vI, appUtils.keyFor("ijeunessDonnere"))) {
                    appUtils.animateBackground(appContext, vi, vReq, appUtils.resolveColor(appContext, "ijeunessDonnere"), 300, 0);
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                } else {
                    appUtils.animateBackground(appContext, vi, appUtils.resolveColor(appContext, "ijeunessDonnere"), vReq, 300, 0);
                }
        } else if (id == R.id.akeirMouru || id == R.id.txt_favorites) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
                }
                // toggleFavorite reports true or false, and each result shows a different message.
                if (verseStore.toggleFavorite(vI)) {
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hlibreFortif)), "SHORT", 1);
                } else {
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.kditelleChien)), "SHORT", 1);
                }
        } else if (id == R.id.yellow) {
                if (verseStore.setMark(vI, appUtils.keyFor("imaladErrent"))) {
                    appUtils.animateBackground(appContext, vi, vReq, appUtils.resolveColor(appContext, "imaladErrent"), 300, 0);
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                } else {
                    appUtils.animateBackground(appContext, vi, appUtils.resolveColor(appContext, "imaladErrent"), vReq, 300, 0);
                }
        } else if (id == R.id.skyblue) {
                if (verseStore.setMark(vI, appUtils.keyFor("noffreTendue"))) {
                    appUtils.animateBackground(appContext, vi, vReq, appUtils.resolveColor(appContext, "noffreTendue"), 300, 0);
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                } else {
                    appUtils.animateBackground(appContext, vi, appUtils.resolveColor(appContext, "noffreTendue"), vReq, 300, 0);
                }
        } else if (id == R.id.orange) {
                if (verseStore.setMark(vI, appUtils.keyFor("fhagaritFurent"))) {
                    appUtils.animateBackground(appContext, vi, vReq, appUtils.resolveColor(appContext, "fhagaritFurent"), 300, 0);
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                } else {
                    appUtils.animateBackground(appContext, vi, appUtils.resolveColor(appContext, "fhagaritFurent"), vReq, 300, 0);
                }
        } else if (id == R.id.green) {
                if (verseStore.setMark(vI, appUtils.keyFor("zjerusEnvoy"))) {
                    appUtils.animateBackground(appContext, vi, vReq, appUtils.resolveColor(appContext, "zjerusEnvoy"), 300, 0);
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                } else {
                    appUtils.animateBackground(appContext, vi, appUtils.resolveColor(appContext, "zjerusEnvoy"), vReq, 300, 0);
                }
        } else if (id == R.id.marineblue) {
                if (verseStore.setMark(vI, appUtils.keyFor("qaimeriIssue"))) {
                    appUtils.animateBackground(appContext, vi, vReq, appUtils.resolveColor(appContext, "qaimeriIssue"), 300, 0);
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                } else {
                    appUtils.animateBackground(appContext, vi, appUtils.resolveColor(appContext, "qaimeriIssue"), vReq, 300, 0);
                }
        } else if (id == R.id.violet) {
                if (verseStore.setMark(vI, appUtils.keyFor("usatisfHamat"))) {
                    appUtils.animateBackground(appContext, vi, vReq, appUtils.resolveColor(appContext, "usatisfHamat"), 300, 0);
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                } else {
                    appUtils.animateBackground(appContext, vi, appUtils.resolveColor(appContext, "usatisfHamat"), vReq, 300, 0);
                }
        } else if (id == R.id.brown) {
                if (verseStore.setMark(vI, appUtils.keyFor("gtravailTrebuch"))) {
                    appUtils.animateBackground(appContext, vi, vReq, appUtils.resolveColor(appContext, "gtravailTrebuch"), 300, 0);
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
                } else {
                    appUtils.animateBackground(appContext, vi, appUtils.resolveColor(appContext, "gtravailTrebuch"), vReq, 300, 0);
                }
        } else if (id == R.id.qpluiePwanz || id == R.id.txt_copy) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
                }
                // The clipboard gets the verse text saved with the sheet on its own, not the
                // formatted shareString.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        
                        if (clipboard != null) {
                            ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                            clipboard.setPrimaryClip(clip);
                            appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.qeloigPermets)), "SHORT", 0);
                        }
            } else if (id == R.id.edecapitMappell || id == R.id.kentierAhitho) {
                    if (analytics != null) {
                        analytics.logEvent(appContext, "Chapter", "Menu", "Share");
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xsolenneTirerai));
                    intent.putExtra(Intent.EXTRA_TEXT, shareString);
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.mnotreCriaie)));
            } else if (id == R.id.qwigcyPietine || id == R.id.txt_note) {
                    if (analytics != null) {
                        analytics.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
                    }
                    // vI must be a numeric verse id, or Integer.parseInt throws.
                    NoteModal.xretirerRendu.show(appContext, Integer.parseInt(vI), 1);
                    notesChanged = true;
            } else if (id == R.id.hdencenLetern || id == R.id.txt_img) {
                    if (analytics != null) {
                        analytics.logEvent(appContext, "Chapter", "Menu", "Share as img");
                    }
                    // Book, chapter and verse number all come from the values stored when the
                    // sheet opened, and the book also selects the chapter count passed in.
                    appUtils.shareAsImage(appContext, "Verse", verseStore.getChapterCount(book), verseText, bookName, verseNumber, chapter, book, appUtils.shareOptions(appContext));

        }

        // The view marked selected here is the sheet button that was clicked, not a list row.
        view.setSelected(true);
        // Every button, copy and share included, leads to a requery, so the marks and favorites
        // shown match the store.
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Projection, selection, selection arguments and sort order are all null, so the favorites
        // URI alone decides the rows, columns and order. The id and bundle are ignored, so every
        // restart of loader 112 builds the same query.
        return new CursorLoader(
                appContext,
        AffirmDamna.getInstance().favoritesUri,
                null,
                null,
                null,
                null);
    }

    @Override
    public void onBackPressed() {
        // Only defers to the default handling. The action bar home button also routes here from
        // onOptionsItemSelected.
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast holds because context menus are registered only on the ListView, whose menus
        // carry AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Counts the header as 0.
        int position = info.position;
        cursor = adapter.getCursor();
        // Position 0 is the header, so cursor row n is list position n + 1. For example, the first
        // verse has position 1 and reads cursor row 0.
        cursor.moveToPosition(position - 1);

        if (cursor.getCount() == 0 || cursor == null) {
            return super.onContextItemSelected(item);
        }

        // info.targetView is the row's root view, so the row layout's root must be a LinearLayout.
        // Its tag is the holder set in VerseAdapter.newView.
        final LinearLayout itemView = (LinearLayout) info.targetView;
        VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder) itemView.getTag();
        final TextView tvVerseNumber = holder.verseNumber;
        final TextView tvVerseText = holder.verseText;
        final TextView tvChapterNumber = holder.chapterNumber;
        final TextView tvHeadingText = holder.headingText;
        final TextView tvNoteText = holder.noteText;
        final TextView tvBookName = holder.bookName;
        // info.id is the adapter's row id for this item. It serves as the verse id for favorites,
        // marks and notes.
        final String verse_id = String.valueOf(info.id);
        final String verseNumberText = String.valueOf(tvVerseNumber.getText());
        // Removes the colon added in getView, so "3:" becomes "3" and parses as a chapter number.
        final String chapterNumberText = String.valueOf(tvChapterNumber.getText()).replace(":", "");
        // getText returns the Spanned that getView set, so String.valueOf gives the text as shown,
        // without HTML tags.
        final String verseText = String.valueOf(tvVerseText.getText());
        final String bookNameText = String.valueOf(tvBookName.getText());
        // Empty when the note is hidden, because getView clears the text whenever it hides the
        // note view.
        final String noteText = String.valueOf(tvNoteText.getText());
        final String headingText = String.valueOf(tvHeadingText.getText());
        // Three versions of the same verse text, for Facebook, WhatsApp and all other targets.
        final String shareStr = appUtils.buildShareText(appContext, "FB", bookNameText, chapterNumberText, verseNumberText, verseText);
        final String whatsStr = appUtils.buildShareText(appContext, "WA", bookNameText, chapterNumberText, verseNumberText, verseText);
        final String copyStr = appUtils.buildShareText(appContext, "Other", bookNameText, chapterNumberText, verseNumberText, verseText);
        int id = item.getItemId();
        if (id == R.id.fav) {
            if (verseStore.toggleFavorite(verse_id)) {
                appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hlibreFortif)), "SHORT", 1);
            } else {
                appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.kditelleChien)), "SHORT", 1);
            }
            // The restart reloads the list, so the row reflects the new favorite state and the
            // next menu shows the matching title.
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        } else if (id == R.id.share) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xsolenneTirerai));
            intent.putExtra(Intent.EXTRA_TEXT, copyStr);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.mnotreCriaie)));
            return true;
        } else if (id == R.id.whats) {
            // If WhatsApp isn't installed nothing is sent, but the item still counts as handled.
            if (appUtils.isWhatsappInstalled(appContext)) {
                try {
                    if (analytics != null) {
                        analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                    }
                    Intent intent_whats = new Intent();
                    intent_whats.setAction(Intent.ACTION_SEND);
                    // With the package set, startActivity throws ActivityNotFoundException if
                    // WhatsApp can't take the intent even though the check passed. The exception
                    // is ignored and the item still counts as handled.
                    intent_whats.setPackage("com.whatsapp");
                    intent_whats.putExtra(Intent.EXTRA_TEXT, whatsStr);
                    intent_whats.setType("text/plain");
                    startActivity(intent_whats);
                } catch (ActivityNotFoundException ignored) {
                }
            }
            return true;
        } else if (id == R.id.face) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");
            }
            // The Play Store link and referrer are the same as on the row's share icon, but the
            // quote is built from the text read back from the row.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(shareStr)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();
            new ShareDialog(InutiLoublie.this).show(content);
            return true;
        } else if (id == R.id.note) {
            // info.id is a long. Integer.parseInt on its string form gives the int that
            // NoteModal.show takes.
            NoteModal.xretirerRendu.show(appContext, Integer.parseInt(verse_id), 1);
            notesChanged = true;
            return true;
        } else if (id == R.id.copy) {
            ClipboardManager clipboard =
                    (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), copyStr);
                clipboard.setPrimaryClip(clip);
                appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.qeloigPermets)), "SHORT", 0);
            }
            return true;
        } else if (id == R.id.copycom) {
            // Does nothing when the row has no note. onCreateContextMenu hides this item in that
            // case.
            if (!noteText.equals("")) {
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteText);
                    clipboard.setPrimaryClip(clip);
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.qeloigPermets)), "SHORT", 0);
                }
            }
            return true;
        } else if (id == 7777) {
            ClipboardManager clipboard =
                    (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), headingText);
                clipboard.setPrimaryClip(clip);
                appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.qeloigPermets)), "SHORT", 0);

            }
            return true;
        } else if (id == R.id.mark) {
            // The cast holds because getView always sets a plain color background. That color
            // becomes the start color of the animation.
            int priorColor = ((ColorDrawable) itemView.getBackground()).getColor();
            String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
            // The cursor was moved to this row above, so mark and libro belong to the long-pressed
            // verse.
            int myBook = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            // An unmarked verse opens the color sheet. A marked one is cleared at once to mark 0
            // and fades to the default color.
            if (mark.equals("0")) {
                // position is the list position with the header counted, which jsauvaMichal later
                // passes to getViewByPosition.
                saveAndShowSheet(verse_id, position, priorColor, verseNumberText, verseText, bookNameText, Integer.parseInt(chapterNumberText), myBook);
            }
            else {
                // Unmarking stores mark 0 directly and shows its own snackbar, different from the
                // one shown when a color is set.
                verseStore.setMark(verse_id, 0);
                appUtils.animateBackground(appContext, itemView, priorColor, defaultColor, 300, 0);
                appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.gassujetVenus)), "SHORT", 3);
            }
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        } else if (id == R.id.share_as_img) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");
            }
            // The book comes from the cursor row of the long-pressed verse and selects the chapter
            // count for the image.
            int myBook = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            appUtils.shareAsImage(appContext, "Verse", verseStore.getChapterCount(myBook), verseText, bookNameText, verseNumberText, Integer.parseInt(chapterNumberText), myBook, appUtils.shareOptions(appContext));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.defaut_haisj, contextMenu);
        // The menu items are found by id, so the XML menu must contain every one of them.
        MenuItem itemfav = contextMenu.findItem(R.id.fav);
        MenuItem itemMark = contextMenu.findItem(R.id.mark);
        MenuItem itemWhats = contextMenu.findItem(R.id.whats);
        MenuItem itemNote = contextMenu.findItem(R.id.note);
        MenuItem itemCopyCom = contextMenu.findItem(R.id.copycom);
        MenuItem itemListen = contextMenu.findItem(R.id.listen);
        // The menu is built from the row's current views, so the note and heading checks below see
        // exactly what getView last showed.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        final LinearLayout targetView = (LinearLayout) info.targetView;
        VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder) targetView.getTag();
        final TextView tvNoteText = holder.noteText;
        final TextView tvHeadingText = holder.headingText;
        final String verse_id = String.valueOf(info.id);
        final String noteText = String.valueOf(tvNoteText.getText());
        final String headingText = String.valueOf(tvHeadingText.getText());

        // The listen item is always hidden on this screen.
        itemListen.setVisible(false);
        // When the notes resource is "0", copying a note is never offered.
        if (getResources().getString(R.string.rjosiaImagine).equals("0")) {
            itemCopyCom.setVisible(false);
        }
        // Copying the note is also hidden when the note view shows the same text as that resource
        // string.
        if (noteText.equals("") || noteText.contentEquals(appContext.getResources().getText(R.string.qeloigPermets))) {
            itemCopyCom.setVisible(false);
        }
        // With headings off, the note item is hidden. When a heading is shown, the note item is
        // renamed and the copy-heading item 7777 is added with order 9.
        if (getResources().getString(R.string.jihvmsZkuni).equals("0")) {
            itemNote.setVisible(false);
        } else if (!headingText.equals("") && !headingText.contentEquals(appContext.getResources().getText(R.string.rtoimemMachine))) {
            itemNote.setTitle(getResources().getText(R.string.hsemeberDerais));
            contextMenu.add(0, 7777, 9, appContext.getResources().getText(R.string.hmarqueSoien));
        }
        // WhatsApp sharing is listed only when the app is installed, the same check
        // onContextItemSelected makes before sending.
        itemWhats.setVisible(appUtils.isWhatsappInstalled(appContext));
        // verse_id is the row id as a string, the same key toggleFavorite uses. The fav item's
        // title changes when the verse is already a favorite.
        if (verseStore.isFavorite(verse_id)) {
            itemfav.setTitle(getResources().getText(R.string.xlinjurNavez));
        }
        ColorDrawable background = (ColorDrawable) targetView.getBackground();
        // The title depends on whether the row shows the default background. onContextItemSelected
        // decides mark or unmark from the cursor's mark column instead.
        if (background.getColor() == defaultColor) {
            itemMark.setTitle(getResources().getText(R.string.ysecrierDetruir));
        } else {
            itemMark.setTitle(getResources().getText(R.string.aintegriOffra));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Draws dividers between the groups defined in the menu XML.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.resiste_vivra, menu);


        MenuItem menuItemFav = menu.findItem(R.id.menu_fav);
        MenuItem storeMenuItem = menu.findItem(R.id.menu_store);
        MenuItem videoMenuItem = menu.findItem(R.id.menu_video);
        // The store and video items appear only when appUtils reports the "str" and "vid" features
        // enabled. The same keys open them in onOptionsItemSelected.
        if (!appUtils.isFeatureEnabled(appContext, "str")) storeMenuItem.setVisible(false);
        if (!appUtils.isFeatureEnabled(appContext, "vid")) videoMenuItem.setVisible(false);
        // menu_fav is always hidden here.
        menuItemFav.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter releases its cursor before the field is closed. The field holds the last
        // cursor seen in getView or the context menu.
        if (adapter != null) {
            adapter.swapCursor(null);
        }

        if (cursor != null) {
            cursor.close();
        }

        if (listView != null) {
            // Detaching the adapter drops the list's hold on the anonymous adapter, which keeps a
            // reference to this activity.
            listView.setAdapter(null);
        }

        if (currentHolder != null) {
            currentHolder = null;
        }

        // The note modal is closed only if it was opened from this screen.
        if (notesChanged) {
            NoteModal.xretirerRendu.close();
        }

        // Closes a sheet still open at destruction, with the same steps as onPause and
        // jsauvaMichal.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        int itemId = item.getItemId();
        // Each item logs a click under the "Fav menu" category before acting, and only when
        // analytics is set.
        if (itemId == R.id.menu_notes) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Fav menu", "Click", "Notes");
            }
            intent = new Intent(InutiLoublie.this, CommaProfane.class);
            startActivity(intent);
            return true;

        } else if (itemId == R.id.menu_high) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Fav menu", "Click", "Marked");
            }
            intent = new Intent(InutiLoublie.this, GouvernCondu.class);
            startActivity(intent);
            return true;

        } else if (itemId == R.id.menu_feedback) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Fav menu", "Click", "Feedback");
            }
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL takes an array, here one address from resources. The subject is a
            // resource text followed by ": " and the runtime package name.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.dgateaProst)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.kdechireQuavon) + ": " + getPackageName());
            // message/rfc822 limits the chooser to apps that handle email.
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.kclaustrSauro)));
            return true;

        } else if (itemId == R.id.menu_settings) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Fav menu", "Click", "Settings");
            }
            intent = new Intent(InutiLoublie.this, ZebadTourm.class);
            startActivity(intent);
            return true;

        } else if (itemId == R.id.menu_store) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Fav menu", "Click", "Store");
            }
            appUtils.openFeature(appContext, "str");
            return true;

        } else if (itemId == R.id.menu_video) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Fav menu", "Click", "Video");
            }
            appUtils.openFeature(appContext, "vid");
            return true;

        } else if (itemId == R.id.menu_home) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Fav menu", "Click", "Home");
            }
            intent = new Intent(InutiLoublie.this, RessuscMilieu.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_ads) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Fav menu", "Click", "Remove ads");
            }
            // Opens JurereServion only when both resource strings are non-empty. Otherwise the tap
            // is consumed with no visible effect.
            if (!appContext.getResources().getString(R.string.xvraimeZdmcs).equals("") && !appContext.getResources().getString(R.string.mprovoqCeluil).equals("")) {
                intent = new Intent(InutiLoublie.this, JurereServion.class);
                startActivity(intent);
            }
            return true;
        } else if (itemId == android.R.id.home) {
            // After onBackPressed the call still falls through to super, whose result is returned.
            onBackPressed();
        }

        // The home button case returns here after onBackPressed, and any unknown id goes to the
        // default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed here so the dialog doesn't outlive the window. The values it needs stay in
        // preferences.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored size becomes a scale through string building: fontSize 5 gives "1.5f", which
        // parses as 1.5 because Float.parseFloat accepts a trailing f. Two-digit sizes read as
        // decimals, so 12 gives 1.12.
        String fontSizeString = "1." + fontSize + "f";
        appUtils.applyFontScale(InutiLoublie.this, getResources().getConfiguration(), Float.parseFloat(fontSizeString));
        // "ExtraData" is cleared on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The overlay is hidden before the null check, so a null or closed cursor leaves an empty
        // list instead of a spinner.
        loadingLayout.setVisibility(View.INVISIBLE);

        if (cursor == null || cursor.isClosed()) {
            return;
        }

        // swapCursor, unlike changeCursor, leaves the old cursor open. The CursorLoader closes a
        // cursor once it has replaced it, so it isn't closed here.
        adapter.swapCursor(cursor);

        // An empty result leaves the list empty and shows a long snackbar.
        if (cursor.getCount() == 0) {
            appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.oderaisoInfruc)), "LONG", 0);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // swapCursor returns the cursor the adapter held before. It is closed here because nothing
        // refers to it anymore.
        if (adapter != null) {
            Cursor cursorOld = adapter.swapCursor(null);
            if (cursorOld != null) {
                cursorOld.close();
            }
        }
    }
}
