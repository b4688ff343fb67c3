/*
 * Shows a scrollable list of verses queried through a CursorLoader from the highlightsUri content
 * URI, with a header row above them and a progress overlay that stays until the first load
 * finishes. An anonymous VerseAdapter subclass draws each row. It colors the row by the cursor's
 * mark value, sets the book name and italics, adds optional note and heading text looked up in
 * dbHelper, and wires the row's click, menu and share buttons. Long presses open a context menu
 * whose items favorite, share, copy, annotate, unmark or render the verse as an image. Actions
 * that change data restart loader 112, so onLoadFinished swaps in a fresh cursor. The adapter's
 * cursor is also kept in a field shared by getView, the menu handler and onDestroy.
 */
package bible.king.james.francaise.gratuit.refugeignor;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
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

import adapters.VerseAdapter;
import modals.NoteModal;

public class GouvernCondu extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The one URI both queried by the loader and notified after a mark is cleared, so the query
     * and the notification always refer to the same data.
     */
    private final Uri verseUri = AffirmDamna.getInstance().highlightsUri;

    /**
     * Parallel with viewIds: VerseAdapter binds the column at index i to the view at index i, so
     * both arrays must keep the same length and order. "texto" goes into the first id and
     * "capitulo" into the third.
     */
    String[] columnNames = {"texto","numero","capitulo"};
    int[] viewIds = {R.id.jnationsAbonda,R.id.taudedaPorti, R.id.ykuxyaComplai};
    /**
     * Row to scroll to once the list is laid out, read from the "Ver" extra. The value 0 means no
     * scroll, since onCreate only posts the selection when it is nonzero.
     */
    private int verseIndex;
    /**
     * Background of unmarked rows. onCreateContextMenu compares a row's background with it to
     * decide which title the mark item shows.
     */
    private int defaultColor;

    /**
     * Holder of the row most recently bound in getView; onDestroy drops the reference.
     */
    private VerseAdapter.ViewHolder currentHolder;
    /**
     * Written by getView and onContextItemSelected, which each store the adapter's current cursor
     * here, and closed by onDestroy.
     */
    private Cursor cursor;

    private VerseAdapter adapter;
    private ListView listView;

    private RelativeLayout progressContainer;
    private ViewGroup rootView;

    /**
     * Set to this in onCreate so the anonymous listeners and the menu handlers reach the same
     * LoaderManager that initLoader used.
     */
    private AppCompatActivity loaderOwner;
    private TextView headerText;
    /**
     * Set when a note dialog is opened from the context menu; onDestroy closes NoteModal only in
     * that case.
     */
    private boolean notesChanged;
    /**
     * Read once in onCreate from preferences; onResume turns it into a font scale factor.
     */
    private int fontSize;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order is given, so every column and row the provider
        // returns for verseUri is loaded; getView later reads "mark", "bis" and "libro" from them.
        return new CursorLoader(context, verseUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hides the overlay added in onCreate before the null check, so even a null cursor leaves
        // the list uncovered.
        progressContainer.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            // swapCursor hands the new cursor to the adapter without closing the old one, because
            // the loader owns the cursors it delivers.
            adapter.swapCursor(data);
            // An empty result shows a long snackbar, so the user sees a message rather than a bare
            // empty list.
            if (data.getCount() == 0)
                utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.rconcerSouff)),
                        "LONG",0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // swapCursor returns the previous cursor instead of closing it, so it is closed here
            // once the loader drops its data.
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null)
                oldCursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // The list has one header view at position 0, so list positions run one ahead of cursor
        // rows: a long press on list position 3 reads cursor row 2.
        int startPosition = info.position;
        cursor = adapter.getCursor();
        cursor.moveToPosition(startPosition - 1);

        if (cursor.getCount() != 0) {
            if (cursor!=null) {
                LinearLayout vwParentRow = (LinearLayout)info.targetView;
                // VerseAdapter stored the holder as the row's tag. Its TextViews hold what getView
                // displayed, so the share text uses the shown book name and formatted verse rather
                // than raw cursor columns.
                VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder)vwParentRow.getTag();

                TextView verseNumberView = holder.verseNumber;
                TextView verseText = holder.verseText;
                TextView noteText = holder.noteText;
                TextView markText = holder.headingText;
                TextView chapterNumberView = holder.chapterNumber;
                TextView titleText = holder.bookName;

                // The adapter row id identifies the verse for the favorite, note and mark calls;
                // the note case parses it as an int.
                String verseId = String.valueOf(info.id);
                String verseNumber = String.valueOf(verseNumberView.getText());
                // The number view shows "chapterLabel:" from getView, so the colon is removed before
                // the value goes into share text and into Integer.parseInt in share_as_img. "12:"
                // becomes "12". A non-numeric value makes that parseInt throw.
                String chapterNumber =  String.valueOf(chapterNumberView.getText()).replace(":","");
                String content = String.valueOf(verseText.getText());
                String title = String.valueOf(titleText.getText());
                String note = String.valueOf(noteText.getText());
                String mark = String.valueOf(markText.getText());


                // All three share strings are built before the switch, although each case uses at
                // most one. The second argument, "FB", "Other" or "WA", selects the variant.
                String shareStringFb = utils.buildShareText(context,"FB",title,chapterNumber,verseNumber,content);
                String shareStringOther = utils.buildShareText(context,"Other",title,chapterNumber,verseNumber,content);
                String shareStringWa = utils.buildShareText(context,"WA",title,chapterNumber, verseNumber, content);

                switch (item.getItemId()) {
                    case R.id.fav:
                        // The boolean returned by toggleFavorite picks which of the two messages
                        // is shown. The loader restart below then reloads the list so the change
                        // appears.
                        if(dbHelper.toggleFavorite(verseId)) {
                            utils.showSnackbar(context, rootView,
                                    String.valueOf(getResources().getText(R.string.hlibreFortif)),
                                    "SHORT",1);
                        } else {
                            utils.showSnackbar(context, rootView,
                                    String.valueOf(getResources().getText(R.string.kditelleChien)),
                                    "SHORT",1);
                        }
                        // Uses loader id 112, the same id as initLoader in onCreate, so the
                        // existing loader is replaced and its new cursor arrives through
                        // onLoadFinished.
                        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                        return true;
                    case R.id.share:
                        // A plain-text ACTION_SEND wrapped in a chooser lets the user pick the
                        // receiving app; it carries the "Other" share string.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.xsolenneTirerai));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareStringOther);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.mnotreCriaie)));

                        return true;
                    case R.id.whats:
                        // The intent is sent only when utils.isWhatsappInstalled reports the app
                        // as present. setPackage targets that app directly with no chooser, an
                        // ActivityNotFoundException is caught, and the case returns true in every
                        // branch.
                        if (utils.isWhatsappInstalled(context))
                        try {
                            if(analytics!=null)analytics.logEvent(context,"Chapter",
                                            "Menu","Whatsapp");
                            Intent whatsappIntent = new Intent();
                            whatsappIntent.setAction(Intent.ACTION_SEND);
                            whatsappIntent.setPackage("com.whatsapp");
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareStringWa);
                            whatsappIntent.setType("text/plain");
                            startActivity(whatsappIntent);
                        } catch (ActivityNotFoundException ex){
                        }
                        return true;
                    case R.id.face:
                        if(analytics!=null)analytics.logEvent(context,"Chapter",
                                        "Menu","Facebook");
                        // The quote carries the verse text. The content URL points to this app's
                        // store listing, with the package name inserted both as the listing id and
                        // inside the URL-encoded referrer parameters.
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(shareStringFb)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                        + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                        + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(this);
                        shareDialog.show(linkContent);
                        return true;
                    case R.id.note:
                        // notesChanged makes onDestroy close NoteModal, so a note opened from
                        // this screen is closed with it.
                        NoteModal.xretirerRendu.show(context,Integer.parseInt(verseId),3);
                        notesChanged = true;
                        return true;
                    case R.id.copy:
                        // Copies the "Other" share string, the same text the plain share sends.
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (clipboard!=null) {
                            ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name)
                                    , shareStringOther);
                            clipboard.setPrimaryClip(clipData);
                            utils.showSnackbar(context, rootView,
                                    String.valueOf(getResources()
                                            .getText(R.string.qeloigPermets)),
                                    "SHORT",0);
                        }
                        return true;
                    case R.id.copycom:
                        // An empty note text copies nothing and shows no message, but the item
                        // still counts as handled.
                        if (!note.equals("")) {
                            clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            if (clipboard!=null) {
                                ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name)
                                        , note);
                                clipboard.setPrimaryClip(clipData);
                                utils.showSnackbar(context, rootView,
                                        String.valueOf(getResources()
                                                .getText(R.string.qeloigPermets)),
                                        "SHORT",0);
                            }
                        }
                        return true;
                    // 7777 is the id of the item that onCreateContextMenu adds at runtime when a
                    // heading is shown; selecting it copies the row's heading text.
                    case 7777:
                        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (clipboard!=null) {
                            ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name)
                                    , mark);
                            clipboard.setPrimaryClip(clipData);
                            utils.showSnackbar(context, rootView,
                                    String.valueOf(getResources()
                                            .getText(R.string.qeloigPermets)),
                                    "SHORT",0);
                        }
                        return true;
                    case R.id.mark:
                        // Sets the verse's mark to 0, which getView treats as unmarked.
                        // notifyChange on verseUri alerts observers of that URI, and the restart
                        // reloads the list at once.
                        dbHelper.setMark(verseId,0);
                        utils.showSnackbar(context,rootView,
                                String.valueOf(getResources()
                                        .getText(R.string.gassujetVenus)),
                                "SHORT",0);
                        context.getContentResolver().notifyChange(verseUri,null);
                        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                        return true;
                    case R.id.share_as_img:
                        if (analytics != null) {
                            analytics.logEvent(context, "Chapter", "Menu",
                                    "Share with img");
                        }

                        // This reads from the cursor row positioned at startPosition - 1 above.
                        // Both it and the parsed chapter number throw if the value is not numeric.
                        String localNum = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                        final int bookNr = Integer.parseInt(localNum);
                        utils.shareAsImage(context, "Verse", dbHelper.getChapterCount(bookNr), content,
                                title, verseNumber, Integer.parseInt(chapterNumber), bookNr, utils.shareOptions(context));
                        return true;
                    default:
                        break;
                }
            }
        }
        // Items that no case above matches, including unknown ids, fall through to the base
        // handler.
        return super.onContextItemSelected(item);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.rassasi_lhypocr);
        // Kept so the anonymous listeners can reach the activity, since inside them this refers to
        // the listener.
        loaderOwner = this;

        utils.setupWindow(context, getWindow());
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            LayoutInflater li = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View customView = li.inflate(R.layout.jugem_attendu, null);
            headerText = customView.findViewById(R.id.gglorifiRouge);
            ab.setCustomView(customView);
            ab.setDisplayShowCustomEnabled(true);
        }

        // ViergesIndecel holds static fields. This screen resets selectedTab and stores the verse
        // format that getView passes to formatVerse for every row.
        ViergesIndecel.selectedTab = 0;

        if (analytics != null) analytics.logScreen(this, "Highlighted");

        headerText.setText(getResources().getString(R.string.loreilLassen));
        // The fallback size comes from a string resource parsed as an int, so that resource must
        // hold digits or onCreate throws.
        fontSize = preferences.getInt("fontSize", Integer.parseInt
                (context.getString(R.string.xbeniraSecrete)));
        ViergesIndecel.verseFormat = preferences.getString("splafonPardess", "DEFAULT");
        // forceLoad starts the query at once instead of waiting for the loader to start on its
        // own; the results arrive in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        defaultColor = getResources().getColor(R.color.jwmkedDrvna);
        rootView = findViewById(android.R.id.content);
        // Receive the verse position passed with the intent
        final Bundle extras = getIntent().getExtras();
        // Without extras, verseIndex stays 0 and no scroll is posted.
        if (extras != null) verseIndex = extras.getInt("Ver");
        listView = findViewById(R.id.kdisanDidoles);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Set empty view for listView until loader finishes.
        progressContainer = new RelativeLayout(this);
        // The overlay is opaque, filled with the same color resource as defaultColor, and added
        // over the whole content view. It covers the list until onLoadFinished hides it.
        progressContainer.setBackgroundColor(getResources().getColor(R.color.jwmkedDrvna));

        ProgressBar progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same ProgressBar is set as the list's empty view and then placed in the overlay,
        // centered in a 100 by 100 pixel box whose params replace the MATCH_PARENT ones.
        listView.setEmptyView(progressBar);

        RelativeLayout.LayoutParams relativeParams =
                new RelativeLayout.LayoutParams(100, 100);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressContainer.addView(progressBar, relativeParams);
        rootView.addView(progressContainer);

        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(R.string.loreilLassen));
        headerView.setTextSize(34);
        headerView.setTextColor(getResources().getColor(R.color.rpublierMastu));
        headerView.setPadding(utils.dpToPx(context, 15), utils.dpToPx(context, 15),
                0, utils.dpToPx(context, 15));
        headerView.setGravity(Gravity.START);
        // A TextView created in code has no layout params yet, so the else branch creates
        // AbsListView.LayoutParams, the type used for list children.
        AbsListView.LayoutParams headerParams =
                (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (headerParams != null) {
            headerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            headerParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerView.setLayoutParams(headerParams);
        // Added as non-selectable and before setAdapter, which older ListView versions require. It
        // is the single header that shifts list positions by one relative to cursor rows.
        listView.addHeaderView(headerView,null,false);

        // The adapter starts with no cursor until onLoadFinished swaps one in.
        // FLAG_REGISTER_CONTENT_OBSERVER makes it watch that cursor for content changes.
        adapter = new VerseAdapter(GouvernCondu.this, R.layout.triomph_couche,
                null, columnNames,
                viewIds,CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,1) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Get the current verse view
                View v = super.getView(position, convertView, parent);

                // Views held by the row
                currentHolder = (VerseAdapter.ViewHolder)v.getTag();
                // Also stores the adapter's cursor in the shared field. The column reads below
                // rely on super.getView having positioned it on this row.
                cursor = getCursor();

                TextView textVerse = currentHolder.verseText;
                TextView textVerseNr = currentHolder.verseNumber;
                TextView textChapterNr = currentHolder.chapterNumber;
                TextView textTitle = currentHolder.bookName;
                TextView textNote = currentHolder.noteText;
                TextView textMark = currentHolder.headingText;
                ImageView menuCon = currentHolder.menuButton;
                ImageView social = currentHolder.shareButton;

                final String chapterLabel = textChapterNr.getText().toString();
                final String verseLabel = textVerseNr.getText().toString();
                final String verse = utils.formatVerse(textVerse.getText().toString(), ViergesIndecel.verseFormat);
                // "mark" holds "0" for an unmarked verse or a number that selects a color below.
                // "bis" holds "1" when the verse is drawn in italics.
                String marker = cursor.
                        getString(cursor.
                                getColumnIndexOrThrow("mark"));
                String bis = cursor.
                        getString(
                                cursor.
                                        getColumnIndexOrThrow("bis"));

                // Both labels must be bare integers; a non-numeric column value throws here before
                // the row is drawn.
                final int chapterNo = Integer.parseInt(chapterLabel);
                final int verseNo = Integer.parseInt(verseLabel);
                String localNum = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                final int bookNr = Integer.parseInt(localNum);
                // The "libro" value is mapped to a separate book index for the note and heading
                // lookups. The raw number itself is used for the book name, the chapter count and
                // opening the verse.
                final int b_nr = dbHelper.getBookIndex(bookNr);
                final String b_name = dbHelper.getBookName(bookNr);

                textVerse.setText(Html.fromHtml(verse));
                textTitle.setText(b_name);
                // chapterLabel was read above, before this line adds the colon, so
                // Integer.parseInt(chapterLabel) gets the bare number. For the displayed text "12:",
                // onContextItemSelected strips the colon to get "12".
                textChapterNr.setText(String.format("%s:", chapterLabel));

                // A nonzero mark colors the row from utils.colorNameAt; for mark "3", the color
                // name at 3 is resolved. The icons and labels get new colors here only when the
                // modType preference is 2; with any other value this branch leaves their colors
                // unchanged.
                if (!marker.equals("0")) {
                    v.setBackgroundColor(utils.resolveColor(context, utils.colorNameAt(Integer.parseInt(marker))));
                    if (preferences.getInt("modType", 1) == 2) {
                        social.setColorFilter(
                                context.getResources().getColor(R.color.cdhujiRevel));
                        menuCon.setColorFilter(
                                context.getResources().getColor(R.color.uryfetSabeen));
                        textChapterNr.setTextColor(
                                context.getResources().getColor(R.color.uryfetSabeen));
                        textVerseNr.setTextColor(
                                context.getResources().getColor(R.color.uryfetSabeen));
                        textTitle.setTextColor(
                                context.getResources().getColor(R.color.uryfetSabeen));
                    }
                } else {
                    // Unmarked rows get defaultColor, which onCreateContextMenu later compares
                    // with the row background to choose the mark item's title.
                    v.setBackgroundColor(defaultColor);
                    social.setColorFilter(context.getResources()
                            .getColor(R.color.ohdyzfEcrivi));
                    menuCon.setColorFilter(context.getResources()
                            .getColor(R.color.rpublierMastu));
                    textChapterNr.setTextColor(context.getResources()
                            .getColor(R.color.cdhujiRevel));
                    textVerseNr.setTextColor(context.getResources().
                            getColor(R.color.cdhujiRevel));
                    textTitle.setTextColor(context.getResources()
                            .getColor(R.color.cdhujiRevel));
                }

                // The typeface is set in both branches, so a recycled row never keeps the previous
                // verse's italics.
                if(bis.equals("1")){
                    textVerse.setTypeface(null, Typeface.ITALIC);
                } else {
                    textVerse.setTypeface(null, Typeface.NORMAL);
                }

                // A resource value of "1" turns on the note lookup. Otherwise the note view is
                // hidden and emptied, and onCreateContextMenu then hides the copy-note item
                // because the text is empty.
                if(getResources().getString(R.string
                        .rjosiaImagine).equals("1")){
                    String dbNote = dbHelper.getComment(b_nr,chapterNo,verseNo);
                    if(dbNote!=null) {
                        textNote.setVisibility(View.VISIBLE);
                        textNote.
                                setText(Html.
                                        fromHtml(dbNote));
                    } else {
                        textNote.setVisibility(View.GONE);
                        textNote.
                                setText("");

                    }
                } else {
                    textNote.setVisibility(View.GONE);
                    textNote.setText("");
                }

                if(getResources().getString(R.string
                        .jihvmsZkuni).equals("1")){
                    // Only the text before the first "|" is shown: "Title|extra" displays "Title",
                    // and a heading with no "|" is shown whole.
                    String dbMark = dbHelper.getHeading(b_nr,chapterNo,verseNo);
                    if(dbMark!=null) {
                        textMark.setVisibility(View.VISIBLE);
                        textMark.
                                setText(
                                        dbMark.
                                                split("\\|")[0]);
                    } else {
                        textMark.setVisibility(View.GONE);
                        textMark.setText("");
                    }
                } else {
                    textMark.setVisibility(View.GONE);
                    textMark.setText("");
                }

                // Captured as finals so the click listeners, created anew on each bind, act on
                // this row's book, chapter and verse.
                final String bookName = b_name;
                v.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // Opens this row's verse, passing its book's chapter count and the "Mark"
                        // tag.
                        utils.openVerse(context,bookName,chapterNo,bookNr,
                                verseNo,dbHelper.getChapterCount(bookNr),0,"Mark");
                    }
                });

                menuCon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // Opens the context menu that onCreateContextMenu builds, passing the menu
                        // button as the view.
                        openContextMenu(v);
                    }
                });

                social.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // Uses chapterLabel, the number read before the colon was added, together
                        // with the formatted verse.
                        String shareFb = utils.buildShareText(context,"FB",
                                bookName,chapterLabel,verseLabel,verse);
                        if(analytics!=null)analytics.logEvent(context,"Verse",
                                        "Menu","Facebook");
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(shareFb)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                        + getPackageName() + "&referrer=" +
                                        "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                        + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(GouvernCondu.this);
                        shareDialog.show(linkContent);
                    }
                });

                return v;
            }
        };

        // Long presses on rows open the menu built in onCreateContextMenu and handled in
        // onContextItemSelected.
        registerForContextMenu(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Set the view as selected (will be highlighted)
                view.setSelected(true);


              // Restarting loader 112 queries verseUri again, and every row is redrawn from the
              // new cursor.
              LoaderManager.
                      getInstance(loaderOwner).
                      restartLoader(112, null,
                                GouvernCondu.this);

            }
        });

        // Posted so setSelection runs after the list has been laid out. The index counts the
        // header row, like any ListView position.
        if(verseIndex != 0) listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(verseIndex); } });

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        // Inflates the shared verse menu; the lines below hide or retitle items for this row.
        inflater.inflate(R.menu.defaut_haisj, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whatsApp = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem copyNote = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The holder comes from the row's tag, the same one getView filled, so the texts read here
        // are what the row displays.
        LinearLayout vwParentRow = (LinearLayout)info.targetView;
        VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder)vwParentRow.getTag();

        TextView noteText = holder.noteText;
        TextView markText = holder.headingText;

        String verseId = String.valueOf(info.id);
        // title holds the row's note text and note2 its heading text.
        String title = String.valueOf(noteText.getText());
        String note2 = String.valueOf(markText.getText());

        // The listen item is always hidden on this screen.
        listen.setVisible(false);

        if(getResources().getString(R.string
                .rjosiaImagine).equals("0")){
            copyNote.setVisible(false);
        }

        // The copy-note item stays visible only when the rjosiaImagine resource is not "0" and the
        // note text is non-empty and differs from the qeloigPermets resource text.
        if(title.equals("") ||
                title.contentEquals(context.getResources().
                        getText(R.string.qeloigPermets))) {
            copyNote.setVisible(false);
        }

        // When the jihvmsZkuni resource is "0", the note item is hidden. Otherwise, a heading that
        // is non-empty and differs from the rtoimemMachine text retitles the note item and adds
        // item 7777 at order 9, which onContextItemSelected handles by copying the heading.
        if(getResources().getString(R.string
                .jihvmsZkuni).equals("0")){
            note.setVisible(false);
        } else {
            if(!note2.equals("") &&
                    !note2.contentEquals(context.getResources().
                            getText(R.string.rtoimemMachine))){
                note.setTitle(getResources().
                        getText(R.string.hsemeberDerais));
                menu.add(0,7777,9,context.getResources()
                        .getText(R.string.hmarqueSoien));
            }
        }

        if (utils.isWhatsappInstalled(context))
            whatsApp.setVisible(true);
        else whatsApp.setVisible(false);

        // Only a verse that is already a favorite gets a different title; otherwise the inflated
        // title stays.
        if(dbHelper.isFavorite(verseId)) { // already a favourite
            fav.setTitle(getResources().getText
                    (R.string.xlinjurNavez));
        }
        // getView always sets a plain background color, so the cast to ColorDrawable holds for
        // rows it drew. A background equal to defaultColor means the row is unmarked.
        if(((ColorDrawable)vwParentRow.getBackground())
                .getColor()==defaultColor){
            mark.setTitle(getResources().
                    getText(R.string.ysecrierDetruir));
        } else {
            mark.setTitle(getResources().
                    getText(R.string.aintegriOffra));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Dividers separate the menu groups. The menu_high item is always hidden here, and the
        // store and video items show only when their features are enabled.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.resiste_vivra, menu);
        final MenuItem highMenu = menu.findItem(R.id.menu_high);
        final MenuItem store = menu.findItem(R.id.menu_store);
        final MenuItem video = menu.findItem(R.id.menu_video);

        if(!utils.isFeatureEnabled(context, "str")) {
            store.setVisible(false);
        }
        if(!utils.isFeatureEnabled(context, "vid")) {
            video.setVisible(false);
        }
        highMenu.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        // Drops the adapter's cursor first, then closes the last cursor kept in the field, then
        // detaches the adapter from the list.
        super.onDestroy();
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (currentHolder != null) {
            currentHolder = null;
        }
        if(notesChanged)
            NoteModal.xretirerRendu.close();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_fav:
                if(analytics!=null) analytics.logEvent(context,"High menu", "Click", "Favorites");
                startActivity(new Intent(this, InutiLoublie.class));
                return true;
            case R.id.menu_notes:
                if(analytics!=null) analytics.logEvent(context,"High menu", "Click", "Notes");
                startActivity(new Intent(this, CommaProfane.class));
                return true;
            case R.id.menu_feedback:
                if(analytics!=null) analytics.logEvent(context,"High menu", "Click", "Feedback");
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{getResources().getString(R.string.dgateaProst)});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.kdechireQuavon)
                                + ": " + getPackageName());
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, getResources()
                        .getString(R.string.kclaustrSauro)));
                return true;
            case R.id.menu_settings:
                if(analytics!=null) analytics.logEvent(context,"High menu",
                        "Click", "Settings");
                startActivity(new Intent(this, ZebadTourm.class));
                return true;
            case R.id.menu_store:
                if(analytics!=null) analytics.logEvent(context,"High menu", "Click", "Store");
                utils.openFeature(context, "str");
                return true;
            case R.id.menu_video:
                if(analytics!=null) analytics.logEvent(context,"High menu",
                        "Click", "Video");
                utils.openFeature(context, "vid");
                return true;
            case R.id.menu_ads:
                if(analytics!=null) analytics.logEvent(context,"High menu",
                        "Click", "Remove ads");
                // The screen opens only if both resource strings are non-empty; otherwise the item
                // only logs the click.
                if (!(context.getResources().
                        getString(R.string.xvraimeZdmcs).equals("") ||
                        context.getResources().getString(R.string.mprovoqCeluil)
                                .equals(""))) startActivity(new
                        Intent(this, JurereServion.class));
                return true;
            case android.R.id.home:
                // app icon in action bar clicked; go back
                onBackPressed();
                // After going back, the home item is still passed to the base handler.
                return super.onOptionsItemSelected(item);
            case R.id.menu_home:
                if(analytics!=null) analytics.logEvent(context,"High menu",
                                "Click", "Home");
                // Starts the home screen as a new activity; this screen is not finished here.
                startActivity(new Intent(this, RessuscMilieu.class));
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale as text: fontSize 2 gives "1.2f", which parses as 1.2, and 15 gives
        // "1.15f", or 1.15. Float.parseFloat accepts the trailing f, but a negative fontSize would
        // make the text unparseable.
        String fontSizeString = "1." + fontSize + "f";
        utils.applyFontScale(GouvernCondu.this,
                getResources().
                        getConfiguration(),
                Float.parseFloat(fontSizeString));
        // The "ExtraData" preference is reset to an empty string on every resume.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
