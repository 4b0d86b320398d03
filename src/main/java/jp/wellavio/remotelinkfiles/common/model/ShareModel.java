/*
 * Builds and reads share links: the shared items, login pin, user and password, a display name and
 * an expiry stamp are turned into JSON, encrypted with AesUtils and appended to a fixed share URL
 * under the data query key. Parsing reverses this. It strips the prefix, decrypts, and reads the
 * version field through ShareVersion before reading the full model. Pin and user come from
 * StateUtils when an instance is created, and the password is fetched in the constructor.
 */
package jp.wellavio.remotelinkfiles.common.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.wellavio.remotelinkfiles.utils.AesUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;

import org.joda.time.DateTime;

import timber.log.Timber;

public class ShareModel extends ShareItems implements Serializable{

    private static final boolean isReleaseServer = true;
    private static final String SHARE_URL_RELEASE = "https://app.example/fotogenic/share/?";
    private static final String SHARE_URL_DEBUG = "http://debug.example/Fotogenic/share/?";
    /**
     * isReleaseServer is a compile-time true, so SHARE_URL is the release prefix, and getUrl and
     * parseShareModel share it.
     */
    private static final String SHARE_URL = isReleaseServer ? SHARE_URL_RELEASE : SHARE_URL_DEBUG;
    public static final String QUERY_KEY = "data";

    /**
     * Field initializers run before the constructor body, so pin and user are read from StateUtils
     * on each construction.
     */
    public String pin = StateUtils.getPincode();

    public String user = StateUtils.getLoginItemData().getUser();

    public String pass;

    public String name;

    /**
     * Expiry as a 14-digit local timestamp from year down to seconds.
     */
    public String endtime;


    @Deprecated
    public static ShareModel makeShareModel(Context context, String msg, int hours) {
        // Same checks as the list overload, but the items are the current selection held by
        // StateUtils.
        List<String> items = StateUtils.getSelectItems();

        if (StringUtils.nullOrBlank(msg) || items == null || items.isEmpty()) {
            return null;
        } else {
            return new ShareModel(context, msg, items, hours);
        }
    }

    public static ShareModel makeShareModel(Context context, String msg, List<String> items, int hours) {

        // Returns null rather than throwing when the name is blank or there is nothing to share,
        // so callers must check the result.
        if (StringUtils.nullOrBlank(msg) || items == null || items.isEmpty()) {
            return null;
        } else {
            return new ShareModel(context, msg, items, hours);
        }
    }

    public static ShareModel parseShareModel(String url) throws StringIndexOutOfBoundsException, IllegalArgumentException, JsonSyntaxException, BadPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, UnsupportedEncodingException, NoSuchPaddingException, InvalidKeyException, OldVersionException, InvalidAlgorithmParameterException {
        if (StringUtils.nullOrBlank(url)) {
            throw new IllegalArgumentException();
        }
        // Removes every occurrence of the prefix plus "data=", so SHARE_URL + "data=abc" becomes
        // "abc". Input without the prefix goes to decryption whole.
        url = url.replace(SHARE_URL + QUERY_KEY + "=", "");
        if (url.isEmpty()) {
            throw new IllegalArgumentException();
        }

        String decoded = AesUtils.decUrl(url);
        Timber.d("parseShareModel decoded");

        if (StringUtils.nullOrBlank(decoded)) {
            throw new IllegalArgumentException();
        }

        // 比較の前にVersion情報を取り出す
        // 1より大きい場合は例外を随時追加すること
        ShareVersion version = new Gson().fromJson(decoded, ShareVersion.class);
        // A missing or non-numeric version makes parseInt throw NumberFormatException, which is
        // logged and leaves 1, so such payloads are read as version 1.
        int versionCode = 1;
        try {
            versionCode = Integer.parseInt(version.version);
        } catch (NumberFormatException e) {
            Timber.w(e);
        }

        // バージョン1より後のバージョンの場合は古いバージョンの警告を表示する
        if (versionCode > 1) {
            throw new OldVersionException();
        }

        // Second pass over the same JSON, now that the version is 1 or lower.
        return new Gson().fromJson(decoded, ShareModel.class);
    }

    // -----------------------------------------------------------------------------------------
    // Constructor
    //

    public ShareModel(Context context, String msg, List<String> list, int hours) {
        // items is the caller's list itself, not a copy. An hours value of 24 puts the expiry one
        // day after now.
        super(list);
        this.pass = StateUtils.getLoginItemData().getPassword(context);
        this.name = msg;
        this.endtime = DateTime.now().plusHours(hours).toString("yyyyMMddHHmmss");
    }

    // -----------------------------------------------------------------------------------------
    // New Methods
    //

    public void updateItems(String item) {
        // These clear and refill the list given to the constructor, so the change shows through
        // the caller's reference too.
        this.items.clear();
        this.items.add(item);
    }

    public void updateItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public String getDebugUrl(int minute) throws BadPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, UnsupportedEncodingException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        // Overwrites endtime with a minute offset, so later getUrl calls keep this short expiry.
        this.endtime = DateTime.now().plusMinutes(minute).toString("yyyyMMddHHmmss");
        return getUrl();
    }

    public String getUrl() throws BadPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, UnsupportedEncodingException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        Gson gson = new Gson();
        // Gson writes the instance fields, including version from ShareVersion, and skips statics
        // such as SHARE_URL.
        String json = gson.toJson(this);
        // The first 16 characters of a random UUID string are eight hex digits, a hyphen, four hex
        // digits, a hyphen and two hex digits, and they are new on each call.
        String key = UUID.randomUUID().toString().substring(0, 16);
        Timber.d("ShareModel : " + this);
        String encoded = AesUtils.encAES(key, json);

        Timber.d("getUrl encoded : " + encoded);
        return SHARE_URL + QUERY_KEY + "=" + encoded;
    }

    // -----------------------------------------------------------------------------------------
    // Overridden Methods
    //

    @Override
    public String toString() {
        // pass is masked, and version shows the constant rather than the instance field read from
        // JSON.
        return new StringBuilder(getClass().getSimpleName()).append(" {")
                .append(" pin:").append(pin)
                .append(", user:").append(user)
                .append(", pass:*****")
                .append(", name:").append(name)
                .append(", items:").append(items)
                .append(", endtime:").append(endtime)
                .append(", version:").append(SHARE_MODEL_VERSION)
                .append(" } ")
                .toString();
    }

}
