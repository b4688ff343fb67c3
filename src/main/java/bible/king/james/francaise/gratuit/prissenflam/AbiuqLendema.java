/*
 * Receives push messages and turns their data payload into a shown notification. It also fetches
 * the device's messaging token, caches it with the app version in shared preferences and hands it
 * to TokenRegistrar. Message handling runs when the messaging library delivers a message to this
 * service. registerFcm is called from other code, typically on the object from getInstance. A
 * failed token fetch and both outcomes of the send each end in an analytics event under Register
 * FCM.
 */
package bible.king.james.francaise.gratuit.prissenflam;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import notification.NotificationHelper;
import util.Analytics;
import util.AppUtils;

public class AbiuqLendema extends FirebaseMessagingService {

    private static AbiuqLendema instance = null;

    public AbiuqLendema() {
    }// end of constructor

    /**
     * Creates the shared instance lazily on the first call and returns that same object
     * afterwards. The object is built with new rather than started by the system, so here it only
     * carries registerFcm and its two helper fields.
     */
    public static AbiuqLendema getInstance() {
        if (instance == null) {
            instance = new AbiuqLendema();
        }// end of if
        return instance;
    }// end of method

    private final AppUtils settingsHelper = AppUtils.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        // Each of the five payload keys falls back to an empty string when absent, so the
        // notification helper never receives null. For example, a payload with only Title and Link
        // yields an empty body, type and image.
        String strTitle = (remoteMessage.getData().get("Title") == null ? "" : remoteMessage.getData().get("Title"));
        String strBody = (remoteMessage.getData().get("Description") == null ? "" : remoteMessage.getData().get("Description"));
        String strUrl = (remoteMessage.getData().get("Link") == null ? "" : remoteMessage.getData().get("Link"));
        String strType = (remoteMessage.getData().get("Extra") == null ? "" : remoteMessage.getData().get("Extra"));
        String strImage = (remoteMessage.getData().get("BigImg") == null ? "" : remoteMessage.getData().get("BigImg"));

        NotificationHelper.INSTANCE.showNotification(this, strTitle, strBody, strUrl, strType, strImage);
    }// end of method

    @Override
    public void onNewToken(@NonNull final String token) {
        super.onNewToken(token);
    }// end of method

    public void registerFcm(final Context context) {

        final SharedPreferences prefs = settingsHelper.getPrefs(context);
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            // A failed task is expected to carry an exception, whose text becomes
                            // the event detail; the early return means no token is stored or sent.
                            analytics.logEvent(context, "Register FCM", "Fail", Objects.requireNonNull(task.getException()).toString());
                            return;
                        }// end of if
                        final String registrationId = task.getResult();
                        int appVersion = settingsHelper.getAppVersion(context);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The token and the current app version are written before the send, so
                        // they stay cached even when the send later fails.
                        editor.putString("registration_id", registrationId);
                        editor.putInt("appVersion", appVersion);
                        editor.apply();

                        TokenRegistrar.INSTANCE.sendToken(registrationId, new TokenCallback() {
                            @Override
                            public void onFailure(final String error) {
                                analytics.logEvent(context, "Register FCM", "Fail", error);
                                // Both outcomes log their result and then clear the registrar's
                                // pending state.
                                TokenRegistrar.INSTANCE.clearPending();
                            }// end of method

                            @Override
                            public void onSuccess(final String result) {
                                analytics.logEvent(context, "Register FCM", "Ok", "Fine");
                                TokenRegistrar.INSTANCE.clearPending();
                            }// end of method
                        });
                    }// end of method
                });
    }// end of method

} // end of class
