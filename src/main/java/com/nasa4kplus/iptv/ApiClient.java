/*
 * Sends every HTTP request of the app on a cached thread pool and hands the outcome to a callback
 * on the main thread. Both request overloads and download go through send; send reads the whole
 * body as text, turns a status of 400 or more or an IOException into an ApiError, and posts one
 * callback. The JSON variants wrap the caller's ApiCallback in json, which parses the text into a
 * JSONObject on the main thread. The first request overload needs Application.context to be set,
 * which happens in Application.onCreate.
 */
package com.nasa4kplus.iptv;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.network.error.ApiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one HTTP client: JSON requests to the app server, GETs to the IPTV host, and plain
 * downloads. Work runs off the main thread; every callback runs on the main thread.
 */
public class ApiClient {

    /**
     * Gets a parsed JSON object or an ApiError, never both, always on the main thread.
     */
    public interface ApiCallback {
        void onSuccess(JSONObject response);

        void onError(ApiError error);
    }

    /**
     * Gets the raw response body as text, or an ApiError.
     */
    public interface TextCallback {
        void onSuccess(String text);

        void onError(ApiError error);
    }

    private static ApiClient instance;

    /**
     * A cached pool, so each concurrent request gets a thread and idle threads are reused.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Lazily creates the one instance; synchronized so two threads can't each create one.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * POSTs the JSON to the app server. The saved activation code, user and password go with it
     * when the request has none of its own.
     */
    public void request(JSONObject params, ApiCallback callback) {
        SharedPreferences prefs = AppSettings.getPrefs(Application.context);
        try {
            // A key already in params wins; a value never saved is sent as an empty string.
            if (!params.has("code")) params.put("code", prefs.getString("SP_VAR_ACTIVATION_CODE", ""));
            if (!params.has("user")) params.put("user", prefs.getString("SP_VAR_ACTIVATION_USERNAME", ""));
            if (!params.has("pass")) params.put("pass", prefs.getString("SP_VAR_ACTIVATION_PASSWORD", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL comes from the api_url string resource, and json parses the reply before the
        // caller sees it.
        send(Application.context.getString(R.string.api_url), params.toString(), json(callback));
    }

    /** GETs a path of the IPTV host, Application.host. */
    public void request(String path, ApiCallback callback) {
        send(Application.host + path, null, json(callback));
    }

    public void download(String url, TextCallback callback) {
        send(url, null, callback);
    }

    /**
     * Adapts an ApiCallback to the text path: errors pass straight through, and success is parsed
     * first.
     */
    private TextCallback json(final ApiCallback callback) {
        return new TextCallback() {
            @Override
            public void onSuccess(String text) {
                try {
                    callback.onSuccess(new JSONObject(text));
                } catch (JSONException e) {
                    // A body that is not a JSON object becomes an error with code 200, since the
                    // HTTP call itself worked.
                    callback.onError(new ApiError(200, "Invalid response", e.getMessage()));
                }
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        };
    }

    private void send(final String url, final String body, final TextCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String text = null;
                ApiError error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Ten seconds to connect and thirty seconds between reads, after which an
                    // IOException ends in the catch below.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30000);
                    // A body turns the request into a POST of UTF-8 JSON; without one
                    // HttpURLConnection makes a GET.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    // Statuses of 400 and up keep their body in the error stream, which becomes
                    // the error's description.
                    text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                    if (code >= 400) {
                        error = new ApiError(code, "HTTP " + code, text);
                    }
                } catch (IOException e) {
                    // Code 0 marks that no HTTP status was received; the "" + makes a null message
                    // the text null.
                    error = new ApiError(0, e.toString(), "" + e.getMessage());
                }
                // Copies into finals so the main-thread Runnable can capture them.
                final String result = text;
                final ApiError failure = error;
                // Delivers on the main thread, so callers can touch views in both callbacks.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.onError(failure);
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the stream to its end in 8192-byte chunks and decodes the whole body as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The error stream can be null, and then the result is an empty string.
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toString("UTF-8");
    }
}
