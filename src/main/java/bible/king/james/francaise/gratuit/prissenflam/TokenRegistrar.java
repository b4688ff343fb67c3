/*
 * sendToken runs one form-encoded POST on a new thread and passes the outcome back through a
 * Handler on the main looper, so the callback may touch views. The pending flag allows one send at
 * a time. sendToken sets it, and only clearPending resets it, so the caller must call clearPending
 * before another send can go out.
 */
package bible.king.james.francaise.gratuit.prissenflam;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.ViergesIndecel;

/**
 * Posts the messaging token to the registration server named by R.string.token_server_url and
 * reports the answer to a TokenCallback on the main thread.
 */
public enum TokenRegistrar {
    INSTANCE;

    // Set while a send is in flight; a second send waits for clearPending.
    private volatile boolean pending;

    public void sendToken(final String token, final TokenCallback callback) {
        // A call made while pending is set returns without sending anything and never reaches the
        // callback.
        if (pending) {
            return;
        }
        pending = true;
        // The address is read on the calling thread before the worker starts. The Application
        // instance must already exist.
        final String address = ViergesIndecel.getInstance().getString(R.string.token_server_url);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                String answer;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    // The body holds a single field. For example, a token of "a b" is sent as
                    // token=a+b, because URLEncoder turns a space into a plus.
                    out.write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes(StandardCharsets.UTF_8));
                    out.close();
                    int code = connection.getResponseCode();
                    // Any 2xx code counts as success. A 204 reads an empty body and reports "" to
                    // onSuccess, while a 404 reports "HTTP 404" to onFailure.
                    ok = code >= 200 && code < 300;
                    if (ok) {
                        StringBuilder body = new StringBuilder();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Lines are joined without separators, so a multi-line body arrives as
                            // one line.
                            body.append(line);
                        }
                        reader.close();
                        answer = body.toString();
                    } else {
                        answer = "HTTP " + code;
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    ok = false;
                    answer = e.toString();
                }
                // These copies are effectively final, which is required for the posted Runnable to
                // capture them.
                final boolean success = ok;
                final String result = answer;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(result);
                        }
                    }
                });
            }
        }).start();
    }

    public void clearPending() {
        pending = false;
    }
}
