/*
 * Base for one kind of information page. It holds that kind's preference file, JSON keys, captions
 * and URLs. getInformation fetches JSON on a background thread from a URL derived from the app
 * name, reads the version and URL values under this kind's keys, and asks isNewValue whether the
 * version is new. isNewValue can also record the version in SharedPreferences. The same check
 * marks first launch through mOnceKey. The Context is neither serialized nor restored, so
 * setContext must be called before the preference methods on a deserialized object.
 */
package jp.wellavio.appinformation;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.wellavio.appinformation.consts.JsonUrl;
import jp.wellavio.appinformation.listener.ExistNewInformationListener;
import jp.wellavio.appinformation.listener.ExistNewInformationNoUpdateListener;
import jp.wellavio.appinformation.listener.InformationJsonReceiverListener;
import jp.wellavio.appinformation.listener.InformationListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field names are pinned with SerializedName for Gson, and Externalizable writes the same fields
 * in a fixed order.
 */
public class InformationBase implements Externalizable {

    @SerializedName("mAppName")
    public String mAppName;

    /**
      * Jsonでのバージョン番号Key
     */
    @SerializedName("mJsonKeyId")
    public String mJsonKeyId;

    /**
     * Jsonで外部Url取得情報のKey
     */
    @SerializedName("mJsonKeyUrl")
    public String mJsonKeyUrl;

    /**
     * 画面に表示するタイトル
     */
    @SerializedName("mTitle")
    public String mTitle;

    @SerializedName("mNextCaption")
    public String mNextCaption;

    @SerializedName("mExitCaption")
    public String mExitCaption;

    /**
     * 取得したJsonデータを保存する場所
     **/
    @SerializedName("mPrefKey")
    public String mPrefKey;

    /**
     * 初回判定用のKey
     */
    @SerializedName("mOnceKey")
    public String mOnceKey;

    /**
     * オフラインURL
     */
    @SerializedName("mOfflineUrl")
    public String mOfflineUrl;

    /**
     * オフラインでロードのみで、JSON取得しない場合
     */
    @SerializedName("mOfflineOnly")
    public boolean mOfflineOnly = false;

    /**
     * デバイス共有自動処理可否
     * 手動処理時にfalse
     */
    @SerializedName("mDevShare")
    public boolean mDevShare;

    @SerializedName("privacyUrl")
    public String privacyUrl;



    /**
     * Transient, so neither Gson nor writeExternal stores it. After deserialization it is null
     * until setContext is called.
     */
    private transient Context mContext = null;


    /**
     * Externalizable needs this public no-argument constructor to rebuild objects; it leaves every
     * field at its default.
     */
    public InformationBase() {
    }

    public InformationBase(Context context) {
        this(context,null);
    }

    /**
     * A null or empty name falls back to the last segment of the package name.
     */
    public InformationBase(Context context, String AppName) {
        mContext = context;
        if ((AppName == null) || AppName.isEmpty())
            mAppName = getAppName(context);
        else
            mAppName = AppName;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Checks without recording the version and passes on only the yes/no result.
     */
    public void isExistNewInformation(ExistNewInformationListener listener) {
        getInformation((bNewInformation, strUrl) -> listener.onResult(bNewInformation), false);
    }

    public void isExistNewInformationNoUpdate(ExistNewInformationNoUpdateListener listener) {
        getInformation((bNewInformation, strUrl) -> listener.onResult(bNewInformation, strUrl), false);
    }

    /**
     * Uses the recording path, so the current server version is stored as read. The caller is
     * blocked, polling every 100 ms, until the callback fires.
     */
    public void setRead() {
        final AtomicBoolean bDone = new AtomicBoolean(false);
        getInformation((bNewInformation, strUrl) -> {
            bDone.set(true);
        });
        while (!bDone.get()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The public single-argument form always records a new version in preferences.
     */
    public void getInformation(InformationListener mListener) {
        getInformation(mListener,true);
    }

    /**
     * 初回起動か否か(記録は更新しない)
     * @return true:初回起動
     */
    public boolean isFirstTimeNoUpdate() {
        // Returns true until "1" has been stored under mOnceKey. Both the offline URL and the once
        // key must be set, or it returns false.
        if ((mOfflineUrl == null) || (mOnceKey == null))
            return false;
        return isNewValue("1", false,true);
    }

    /**
     * 初回起動か否か
     * @return true:初回起動
     */
    public boolean isFirstTime() {
        if ((mOfflineUrl == null) || (mOnceKey == null))
            return false;
        return isNewValue("1", true,true);

    }

    /**
     * パラメーターリセット
     */
    public void reset(){
        // Removes every key in this kind's preference file, including the version history and the
        // first-launch marker. apply writes asynchronously.
        SharedPreferences data = mContext.getSharedPreferences(mPrefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.clear();
        editor.apply();
    }

    private boolean bReturn;

    /**
     * Every outcome reaches the listener exactly once: (false, null) on a fetch failure or missing
     * keys, otherwise the isNewValue result and the server URL.
     */
    private void getInformation(InformationListener informationListener,boolean bUpdate) {
        new Thread(() -> {
            // Json取得Url
            String strServerUrl;
            try {
                strServerUrl = JsonUrl.getUrl(mAppName);
            } catch (IOException e) {
                e.printStackTrace();
                // With no URL the empty string is still handed to the receiver, which is expected
                // to report failure.
                strServerUrl = "";
            }

            // 受け取り処理
            InformationJsonReceiver receiver = new InformationJsonReceiver();
            receiver.setReceiveListener(new InformationJsonReceiverListener() {
                @Override
                public void onFailReceiveJson() {
                    resultError(informationListener);
                }

                @Override
                public void onReceiveJson(JSONObject src) {
                    // json解析
                    HashMap<String, Object> mapInfData = analyzeJson(src);

                    // 解析結果を取り出す
                    String strInfData = (String) mapInfData.get(mJsonKeyId);
                    String strUrlData = (String) mapInfData.get(mJsonKeyUrl);

                    // 受け取ったデータのfalse排除
                    if (strInfData == null || strUrlData == null) {
                        resultError(informationListener);
                        return;
                    }

                    // SharedPreferenceに移行
                    boolean bUpdated = isNewValue(strInfData, bUpdate);

                    // 情報出てないか表示してないなら何もしない
                    if (informationListener != null)
                        informationListener.onResult(bUpdated, strUrlData);
                    else
                        resultError(informationListener);
                }
            });

            receiver.GetJsonData(strServerUrl);

        }).start();
    }

    private void resultError(InformationListener informationListener) {
        if (informationListener != null)
            informationListener.onResult(false, null);
    }

    /**
     * Copies each top-level key as a string. A key whose getString throws is logged and skipped.
     */
    private HashMap<String, Object> analyzeJson(JSONObject src) {
        HashMap<String, Object> rt = new HashMap<String, Object>();
        String valueString = "";
        if (src != null) {
            Iterator<String> keys = src.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    valueString = src.getString(key);
                    rt.put(key, valueString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return rt;
    }

    private boolean isNewValue(String strInfData, boolean bUpdate) {
        return isNewValue(strInfData, bUpdate,false);
    }

    /**
     * A server value of "0" is treated as an error and returns false. Otherwise the method reads
     * older entries key0, key1 and so on, stopping at the first empty entry or at a match, and a
     * match means already seen. An entry stored as an int is read through getInt and compared as
     * decimal text. The value is new only if it also differs from the one stored under the plain
     * key. For example, with "3" stored, "3" returns false, while "4" returns true and, if bUpdate
     * is set, stores "4" through a synchronous commit.
     */
    private boolean isNewValue(String strInfData, boolean bUpdate, boolean onceKey) {
        boolean rt = true;      // 戻り値

        // サーバーエラーじゃなければ
        if (!strInfData.contentEquals("0")) {
            // SharedPreferenceに過去の存在チェック
            SharedPreferences data = mContext.getSharedPreferences(mPrefKey, Context.MODE_PRIVATE);
            // 調べるjsonKeyId
            String jsonKeyId;
            if(!onceKey)
                jsonKeyId = mJsonKeyId;
            else
                jsonKeyId = mOnceKey;

            // 既読判定で情報の羅列チェック
            String strCmpData;
            boolean bContinueOld = true;
            int nCntOld = 0;
            while (bContinueOld) {
                try {
                    strCmpData = data.getString(jsonKeyId + Integer.valueOf(nCntOld).toString(), "");
                } catch (ClassCastException e) {
                    strCmpData = Integer.toString(data.getInt(jsonKeyId + Integer.valueOf(nCntOld).toString(), -1));
                }

                if (strCmpData.contentEquals("")) {
                    bContinueOld = false;
                    rt = true;
                } else if (strCmpData.contentEquals(strInfData)) {
                    bContinueOld = false;
                    rt = false;
                }
                nCntOld++;

            }

            // 保存してある最新の情報と比較チェック
            if (!(data.getString(jsonKeyId, "")).contentEquals(strInfData) && rt == true) {

                // SharedPreferenceに情報が新しい旨記載
                if (bUpdate) {
                    SharedPreferences.Editor editor = data.edit();
                    editor.putString(jsonKeyId, strInfData);
                    editor.commit();
                }
                rt = true;
            } else
                rt = false;
        } else
            // JSONデータに支障あった場合は勝手にfalse返して出さないようにする
            rt = false;

        return rt;
    }

    /**
     * Returns the text after the last dot of the package name, so "a.b.viewer" gives "viewer". It
     * returns null if the package lookup fails.
     */
    private static String getAppName(Context context) {
        PackageManager existPackage = context.getPackageManager();
        String back = null;
        try {
            back = existPackage.getPackageInfo(context.getPackageName(), 0).packageName;
            back = back.substring(back.lastIndexOf(".") + 1, back.length());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return back;
    }

    /**
     * Externalizableによる読み込み
     * @param input 入力元
     * @throws IOException
     * @throws ClassNotFoundException
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // Must read in exactly the order writeExternal writes: nine strings, two booleans, then
        // the privacy URL.
        mAppName = (String) input.readObject();

        mJsonKeyId = (String) input.readObject();
        mJsonKeyUrl = (String) input.readObject();

        mTitle = (String) input.readObject();
        mNextCaption = (String) input.readObject();
        mExitCaption = (String) input.readObject();

        mOnceKey = (String) input.readObject();
        mOfflineUrl = (String) input.readObject();

        mPrefKey = (String) input.readObject();

        mOfflineOnly = input.readBoolean();
        mDevShare = input.readBoolean();

        privacyUrl = (String) input.readObject();

    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeObject(mAppName);

        output.writeObject(mJsonKeyId);
        output.writeObject(mJsonKeyUrl);

        output.writeObject(mTitle);
        output.writeObject(mNextCaption);
        output.writeObject(mExitCaption);

        output.writeObject(mOnceKey);
        output.writeObject(mOfflineUrl);

        output.writeObject(mPrefKey);

        output.writeBoolean(mOfflineOnly);
        output.writeBoolean(mDevShare);
        output.writeObject(privacyUrl);
    }
}
