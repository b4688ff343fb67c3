/*
 * Checks the push path in AbiuqLendema and TokenRegistrar. A data message must become a
 * notification whose tap either returns to RessuscMilieu with the "Extra" value stored as
 * "ExtraData", or opens "Link" in a viewer. A "BigImg" URL must be downloaded into the
 * notification's picture. Registration must store the token and app version and send the token to
 * a local TokenServer, and a server that refuses must produce a failure callback. Background work
 * is awaited by waitFor, which runs main-looper tasks until a condition holds.
 */
package bible.king.james.francaise.gratuit.prissenflam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.RessuscMilieu;
import bible.king.james.francaise.gratuit.ViergesIndecel;
import tokenserver.TokenServer;
import util.AppUtils;

/**
 * Runs under ViergesIndecel, the same application class used in the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViergesIndecel.class)
public class PushTest {

    @Test
    public void messageBecomesNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the service through its lifecycle so it has a context for posting notifications.
        AbiuqLendema service = Robolectric.setupService(AbiuqLendema.class);
        Map<String, String> data = new HashMap<>();
        data.put("Title", "Verset du jour");
        data.put("Description", "Un nouveau verset vous attend");
        data.put("Extra", "Daily");
        // The message carries only data fields: a title, a text and the route to store.
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Verset du jour", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Un nouveau verset vous attend", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RessuscMilieu.class.getName(), tap.getComponent().getClassName());
        // The "Extra" field is stored as "ExtraData", the value that ExtraDataRoutesTest feeds to
        // RessuscMilieu.
        assertEquals("Daily", app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getString("ExtraData", ""));

        data.put("Link", "https://example.org/verset");
        // The same data plus "Link" is sent again; the check reads the first notification in the
        // list.
        service.onMessageReceived(new RemoteMessage(data));
        Intent linkTap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // With a link present, the tap becomes a view intent for that URI instead of opening the
        // app.
        assertEquals(Intent.ACTION_VIEW, linkTap.getAction());
        assertEquals(Uri.parse("https://example.org/verset"), linkTap.getData());
    }

    @Test
    public void pictureIsFetchedIntoTheNotification() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 40 by 20 RGB image as PNG in memory.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free loopback port, which is then read back into the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/image.png", exchange -> {
            // The content length is sent as the exact PNG size before the body is written.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            Map<String, String> data = new HashMap<>();
            data.put("Title", "Verset du jour");
            data.put("BigImg", "http://127.0.0.1:" + server.getAddress().getPort() + "/image.png");
            Robolectric.setupService(AbiuqLendema.class).onMessageReceived(new RemoteMessage(data));

            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // The picture is fetched off the main thread, so the notification appears only later.
            waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
            Bitmap picture = shadowOf(manager).getAllNotifications().get(0).extras.getParcelable(Notification.EXTRA_PICTURE);
            // Only the downloaded image is 40 by 20 pixels, so these sizes prove it became the
            // picture.
            assertEquals(40, picture.getWidth());
            assertEquals(20, picture.getHeight());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void registerFcmStoresTokenAndReachesServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Listens on the port taken from token_server_url, the same URL the registrar sends to.
        final TokenServer server = new TokenServer(new URL(app.getString(R.string.token_server_url)).getPort());
        server.start();
        try {
            // Clears any pending send left from earlier work before registering.
            TokenRegistrar.INSTANCE.clearPending();
            AbiuqLendema.getInstance().registerFcm(app);
            // Registration finishes in the background; it ends when the server has received a
            // token.
            waitFor(() -> !server.getTokens().isEmpty());

            SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(app);
            String token = prefs.getString("registration_id", "");
            assertFalse(token.isEmpty());
            // The app version is stored together with the token.
            assertEquals(AppUtils.INSTANCE.getAppVersion(app), prefs.getInt("appVersion", -1));
            assertEquals(token, server.getTokens().get(0));

            // result[0] gets the success answer and result[1] the error; whichever is set first
            // ends the wait.
            final String[] result = new String[2];
            TokenRegistrar.INSTANCE.clearPending();
            // Sends a chosen token directly, apart from registration.
            TokenRegistrar.INSTANCE.sendToken("jeton-direct", callback(result));
            waitFor(() -> result[0] != null || result[1] != null);
            assertEquals("OK", result[0]);
            assertTrue(server.getTokens().contains("jeton-direct"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusingServerGivesFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final TokenServer server = new TokenServer(new URL(app.getString(R.string.token_server_url)).getPort());
        // A refusing server answers with status 500, which reaches onFailure as "HTTP 500" and
        // leaves no token stored on the server.
        server.setRefusing(true);
        server.start();
        try {
            final String[] result = new String[2];
            TokenRegistrar.INSTANCE.clearPending();
            TokenRegistrar.INSTANCE.sendToken("jeton-refuse", callback(result));
            waitFor(() -> result[0] != null || result[1] != null);
            assertEquals("HTTP 500", result[1]);
            assertTrue(server.getTokens().isEmpty());
        } finally {
            server.stop();
        }
    }

    /** Records onSuccess in result[0] and onFailure in result[1], clearing the pending send. */
    private static TokenCallback callback(final String[] result) {
        // Both paths clear the pending send, so the next send in the same test can go out.
        return new TokenCallback() {
            @Override
            public void onSuccess(String answer) {
                result[0] = answer;
                TokenRegistrar.INSTANCE.clearPending();
            }

            @Override
            public void onFailure(String error) {
                result[1] = error;
                TokenRegistrar.INSTANCE.clearPending();
            }
        };
    }

    /** Runs the main looper's posted work until done holds, while background threads go on. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 seconds by failing the assertion below.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Callbacks posted to the main thread run only when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeps between checks so background threads can make progress.
            Thread.sleep(20);
        }
    }
}
