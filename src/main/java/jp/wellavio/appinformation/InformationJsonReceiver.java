/*
 * GetJsonData builds the request before anything is sent, so a bad URL reports failure on the
 * caller's thread before the call returns, while replies and network errors report later on
 * OkHttp's callback thread. The listener is read when each result arrives, not when the request
 * starts, so it must be set before the reply comes. Every failure path goes through fail, which
 * does nothing when no listener is set.
 */
package jp.wellavio.appinformation;

import android.util.Log;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import jp.wellavio.appinformation.listener.InformationJsonReceiverListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches an information JSON object (HTTP GET, on OkHttp's own threads) and hands it to the
 * listener; a missing URL, a network error, an error status or a body that is no JSON object ends
 * in onFailReceiveJson.
 */
public class InformationJsonReceiver {
    /**
     * One client for every receiver, so they share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Read at callback time; replacing it while a request runs sends that result to the new
     * listener.
     */
    private InformationJsonReceiverListener mListener;

    public void setReceiveListener(InformationJsonReceiverListener listener) {
        mListener = listener;
    }

    public void GetJsonData(String url) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            // null, empty or not an http(s) URL
            Log.e("InformationJsonReceiver", "no JSON URL: " + url);
            // This failure is reported synchronously, before GetJsonData returns.
            fail();
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e("InformationJsonReceiver", "GET " + url + " failed", e);
                fail();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                JSONObject json;
                // try-with-resources closes the body on every path, the early returns included.
                try (ResponseBody body = response.body()) {
                    // A reply with an error status counts as failure even when its body is JSON,
                    // e.g. a 404 page.
                    if (!response.isSuccessful() || body == null) {
                        Log.e("InformationJsonReceiver", "GET " + url + ": " + response.code());
                        fail();
                        return;
                    }
                    // body.string() reads the whole body into memory; a JSON array or plain text
                    // makes JSONObject throw JSONException, caught below.
                    json = new JSONObject(body.string());
                } catch (IOException | JSONException e) {
                    Log.e("InformationJsonReceiver", "GET " + url + ": no JSON object", e);
                    fail();
                    return;
                }
                // With no listener a good body is parsed and dropped.
                if (mListener != null) {
                    mListener.onReceiveJson(json);
                }
            }
        });
    }

    private void fail() {
        if (mListener != null) {
            mListener.onFailReceiveJson();
        }
    }
}
