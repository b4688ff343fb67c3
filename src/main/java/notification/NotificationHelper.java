/*
 * Builds one notification per call on the push channel, always under the same id, so a new message
 * replaces the one shown. The tap target is chosen first, then the builder; with an image address
 * the post waits on a background thread that downloads and decodes the picture. link, type and
 * image must not be null, and an empty string means absent.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.RessuscMilieu;

/**
 * Shows a push message as a notification. A tap opens the link when there is one; otherwise it
 * opens the home screen, which routes the message type stored as the pending "ExtraData". A picture
 * address is fetched off the main thread and shown as a big picture; without one it stays text.
 */
public enum NotificationHelper {
    INSTANCE;

    private static final String CHANNEL_ID = "push";
    /**
     * One fixed id, so every notification from here overwrites the previous one.
     */
    private static final int NOTIFICATION_ID = 1;

    public void showNotification(Context context, String title, String body, String link, String type, String image) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8.0; creating one that already exists does not add a second,
        // so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent;
        if (!link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            intent = new Intent(context, RessuscMilieu.class);
            // RessuscMilieu reads "ExtraData" when it is created and opens the screen named there.
            if (!type.isEmpty()) {
                context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit()
                        .putString("ExtraData", type).apply();
            }
        }
        // NEW_TASK is required because the caller may be a receiver rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose intent is replaced by the latest call; FLAG_IMMUTABLE is required from Android 12.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon_push)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        if (image.isEmpty()) {
            manager.notify(NOTIFICATION_ID, builder.build());
            return;
        }
        // The download runs off the main thread, where network access throws
        // NetworkOnMainThreadException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream stream = new URL(image).openStream()) {
                    Bitmap picture = BitmapFactory.decodeStream(stream);
                    // decodeStream returns null for data that is not an image, and the
                    // notification then stays text.
                    if (picture != null) {
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
                    }
                } catch (IOException e) {
                    // Not fetched: the text notification is shown.
                }
                // Posted whether or not the picture arrived, so a failed download still shows the
                // message, only later.
                manager.notify(NOTIFICATION_ID, builder.build());
            }
        }).start();
    }
}
