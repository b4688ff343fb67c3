/*
 * Draws one random verse from the provider, stores it with its book's chapter count and a random
 * background for the daily screen, then posts it as a notification.
 */
package notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.text.HtmlCompat;

import java.util.ArrayList;

import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.retombeolivier.AffirmDamna;
import util.AppUtils;

/**
 * Runs at the daily verse time (AppUtils.scheduleDailyVerse): picks a verse, saves it as the
 * "dailyVerse" list and posts it; a tap opens the home screen, which routes "Daily" to it.
 */
public class DailyVerseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AffirmDamna dataSource = AffirmDamna.getInstance();
        // [0] verse number, [1] book id, [2] chapter, [3] book name, [4] text
        ArrayList<String> verse = dataSource.getRandomVerse();
        // getRandomVerse returns an empty list when there is no verse, and get(1) then throws, so
        // the receiver relies on a loaded database.
        int bookId = Integer.parseInt(verse.get(1));
        AppUtils.INSTANCE.saveDailyVerse(context, dataSource.getChapterCount(bookId), verse.get(4), verse.get(3),
                verse.get(0), Integer.parseInt(verse.get(2)), bookId, AppUtils.INSTANCE.getRandomBackground(context));
        // The stored text keeps its HTML while the notification shows plain text; with book Jean,
        // chapter 3 and verse 16 the body reads Jean 3:16 followed by the text.
        String text = HtmlCompat.fromHtml(verse.get(4), HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
        // Empty link and image give a text notification that opens the home screen, with the type
        // Daily stored for it to route.
        NotificationHelper.INSTANCE.showNotification(context, context.getString(R.string.verset_du_jour),
                verse.get(3) + " " + verse.get(2) + ":" + verse.get(0) + " " + text, "", "Daily", "");
    }
}
