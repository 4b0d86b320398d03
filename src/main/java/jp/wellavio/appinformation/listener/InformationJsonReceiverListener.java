/*
 * Called on OkHttp's thread, or the caller's for a bad URL.
 */
package jp.wellavio.appinformation.listener;

import org.json.JSONObject;

/** Outcome of InformationJsonReceiver.GetJsonData. */
public interface InformationJsonReceiverListener {
    void onFailReceiveJson();

    void onReceiveJson(JSONObject src);
}
