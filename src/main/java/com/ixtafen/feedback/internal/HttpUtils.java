package com.ixtafen.feedback.internal;

import androidx.annotation.Keep;
import androidx.annotation.WorkerThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Requests to the feedback server: the reason and tips lists, and the submission.
 * The server is reached at {@link #baseUrl}; no real feedback server is configured in this build,
 * so it points at a reserved address until a setting (or a test) points it at a server on this
 * machine.
 */
public final class HttpUtils {

    /** Base address of the feedback server, ending with "/". */
    @Keep
    public static volatile String baseUrl = "http://feedback.invalid/";

    private HttpUtils() {}

    @WorkerThread
    static List<FeedbackReason> reasons(OkHttpClient client, String appId) throws IOException {
        return list(client, "reasons", appId);
    }

    @WorkerThread
    static List<FeedbackReason> tips(OkHttpClient client, String appId) throws IOException {
        return list(client, "tips", appId);
    }

    /** Posts one feedback form; a non-2xx answer is an IOException. */
    @WorkerThread
    static void submit(OkHttpClient client, RequestBody body) throws IOException {
        // Submit carries no app_id; the path is just feedback under baseUrl.
        Request request = new Request.Builder().url(url("feedback", null)).post(body).build();
        // try-with-resources closes the response, which hands its connection back to the client.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Feedback submit failed: HTTP " + response.code());
            }
        }
    }

    /**
     * Shared by reasons and tips, which have the same request and answer shape under different
     * paths.
     */
    private static List<FeedbackReason> list(OkHttpClient client, String path, String appId) throws IOException {
        Request request = new Request.Builder().url(url(path, appId)).get().build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A failed status or a missing body is an IOException before any JSON is read.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("Feedback " + path + " failed: HTTP " + response.code());
            }
            // The answer must be an object whose data field is an array of reason objects;
            // anything else becomes an IOException below.
            JSONArray array = new JSONObject(body.string()).getJSONArray("data");
            List<FeedbackReason> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(FeedbackReason.fromJson(array.getJSONObject(i)));
            }
            return list;
        } catch (JSONException e) {
            throw new IOException("Bad feedback " + path + " answer", e);
        }
    }

    private static HttpUrl url(String path, String appId) {
        // HttpUrl.get throws IllegalArgumentException for a baseUrl that is not an http or https
        // URL. The segment replaces the trailing empty one, so a base path ending in api/ gives
        // api/reasons.
        HttpUrl.Builder builder = HttpUrl.get(baseUrl).newBuilder().addPathSegment(path);
        if (appId != null) {
            builder.addQueryParameter("app_id", appId);
        }
        return builder.build();
    }
}
