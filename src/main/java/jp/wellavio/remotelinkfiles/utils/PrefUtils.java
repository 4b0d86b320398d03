/*
 * Keeps the app's settings and saved state in Android SharedPreferences, spread over a main
 * private store (PREF_NAME), a second store read through getPreAutoPreferences, and legacy stores
 * that are only read during migration. Typed load and save helpers wrap the main store, and most
 * higher-level methods build on them; objects such as explorer state, connection data, the login
 * list, share models and MAC addresses are stored as Gson JSON strings. The download location is
 * resolved from a saved device number plus a saved file path or document tree URI, and
 * loadDownloadPath creates the folder or throws ExistFolderException. Methods without a Context
 * parameter use RLFApplication.getInstance(), so the application instance must already exist when
 * they are called.
 */
package jp.wellavio.remotelinkfiles.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.wellavio.rapscommunicatelib.DebugLog;
import jp.wellavio.remotelinkfiles.ConnectingLandiskData;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.common.Consts;
import jp.wellavio.remotelinkfiles.common.ExplorerState;
import jp.wellavio.remotelinkfiles.common.model.ShareModel;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ExistFolderException;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;

import org.joda.time.DateTime;

import timber.log.Timber;

public class PrefUtils {
    public static final String TAG = "PrefUtils";

    /**
     * Legacy preference file that only getClientId reads, to carry over a client ID saved before
     * the main store existed.
     */
    private static final String PREF_OLD_CLIENT_ID = "AppData";
    private static final String KEY_OLD_CLIENT_ID = "ClientId";
    private static final String PREF_NAME = "REMOTE_LINK_FILES";
    /**
     * Store used by the settings read through getPreAutoPreferences and written by saveAnalytics
     * and setOldScanSnapEnabled; its values are separate from PREF_NAME, so loadBoolean and
     * saveBoolean never see them.
     */
    private static final String PREF_AUTO_NAME = "jp.wellavio.remotelinkfiles_preferences";
    /**
     * Legacy store read for the old toggle and the old download path; setOldScanSnapEnabled and
     * deleteOldDownloadPath both clear the whole file, so calling either one also erases the value
     * the other reads.
     */
    private static final String OLD_PREF_NAME = "Remote Link Files";

    private static final String KEY_OLD_SCANSNAP_CHECK = "ScanSnap";
    private static final String KEY_SCANSNAP_CHECK = "KEY_SCANSNAP_CHECK";

    private static final String KEY_APP_ANALYTICS = "KEY_APP_ANALYTICS";
    private static final String KEY_SHOW_HIDDEN_FILES = "KEY_SHOW_HIDDEN_FILES";
    private static final String KEY_USE_GET_RESIZED_IMAGE = "KEY_USE_GET_RESIZED_IMAGE";
    private static final String KEY_SUPER_DEBUG_MODE = "KEY_SUPER_DEBUG_MODE";

    private static final String KEY_WRITEABLE_DOWNLOAD_URI = "KEY_WRITEBLE_DOWNLOAD_URI";
    private static final String KEY_DOCUMENT_DOWNLOAD_URI = "KEY_DOCUMENT_DOWNLOAD_URI";
    /**
     * Int that selects the download location: 0 (the default) means a plain file path, 1 uses the
     * saved tree URI with an app-name subfolder in loadWriteableDownloadFile, and 2 is checked by
     * loadFilePermission on API 30 and above.
     */
    private static final String KEY_DOWNLOAD_DEVICE = "KEY_DOWNLOAD_DEVICE";
    private static final String KEY_DOWNLOAD_PATH = "KEY_DOWNLOAD_PATH";
    /**
     * The stored key string differs from the constant's name; changing it would orphan client IDs
     * that are already saved.
     */
    private static final String KEY_CLIENT_ID = "KEY_OLD_CLIENT_ID";
    private static final String KEY_EXPLORER_STATE = "KEY_EXPLORER_STATE";
    private static final String KEY_LOGIN_LIST = "KEY_LOGIN_LIST";
    private static final String KEY_OLD_DOWNLOAD_PATH = "download_path";

    private static final String KEY_SHARE_MODEL = "KEY_SHARE_MODEL";

    private static final String KEY_DEBUG_SERVER = "KEY_DEBUG_SERVER";

    private static final String KEY_PERMISSION_EXPLAIN = "KEY_PERMISSION_EXPLAIN";

    private static final String KEY_CONNECTING_DATA = "CONNECTING_LANDISK_DATA";

    private static final String KEY_LAST_ACCESS_DATE = "KEY_LAST_ACCESS_DATE";

    private static final String KEY_FILE_PERMISSION = "KEY_FILE_PERMISSION";

    private static final String KEY_IS_NOT_ACCESS_DIR = "KEY_IS_NOT_ACCESS_DIR";

    private static final String KEY_IS_ACCESS_SD_RLF = "KEY_IS_ACCESS_SD_RLF";

    private static final String KEY_APPLICATION_UUID = "KEY_APPLICATION_UUID";

    private static final String KEY_DEVICE_TOKEN = "KEY_DEVICE_TOKEN";

    private static final String KEY_NOTIFICATION_MAC_ADDRESS = "KEY_NOTIFICATION_MAC_ADDRESS";


    /**
     * Checks only the main store; the share-model index scan and the MAC list use it to tell a
     * missing key from a stored value.
     */
    private static boolean hasPreference(Context context, String key) {
        SharedPreferences pref = getPreferences(context);
        return pref.contains(key);
    }

    /**
     * Uses commit, so the removal is written to disk before the method returns.
     */
    private static void removePreference(Context context, String key) {
        SharedPreferences pref = getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * All typed helpers below open this one private store; Android returns the same
     * SharedPreferences instance for a given name, so reopening it on every call is cheap.
     */
    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean loadBoolean(final Context context, final String key, boolean defaultValue) {
        SharedPreferences pref = getPreferences(context);
        return pref.getBoolean(key, defaultValue);
    }

    /**
     * apply makes the value visible to later loads at once and writes it to disk asynchronously.
     */
    public static void saveBoolean(final Context context, final String key, final boolean data) {
        SharedPreferences pref = getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
            editor.putBoolean(key, data);
            editor.apply();
        }
    }

    public static int loadInt(final Context context, final String key, final int defaultValue) {
        SharedPreferences pref = getPreferences(context);
        return pref.getInt(key, defaultValue);
    }

    public static void saveInt(final Context context, final String key, final int data) {
        SharedPreferences pref = getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
            editor.putInt(key, data);
            editor.apply();
        }
    }

    public static long loadLong(final Context context, final String key, final long defaultValue) {
        SharedPreferences pref = getPreferences(context);
        return pref.getLong(key, defaultValue);
    }

    public static void saveLong(final Context context, final String key, final long data) {
        SharedPreferences pref = getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
            editor.putLong(key, data);
            editor.apply();
        }
    }

    public static float loadFloat(final Context context, final String key, final float defaultValue) {
        SharedPreferences pref = getPreferences(context);
        return pref.getFloat(key, defaultValue);
    }

    /**
     * Unlike the int, long and boolean savers, this uses commit, which finishes the disk write
     * before returning.
     */
    public static void saveFloat(final Context context, final String key, final float data) {
        SharedPreferences pref = getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
            editor.putFloat(key, data);
            editor.commit();
        }
    }

    public static String loadString(final Context context, final String key, final String defaultValue) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(key, defaultValue);
    }

    /**
     * commit here means every JSON-based saver in this class writes synchronously. Passing null
     * data removes the key, so a later loadString returns its default.
     */
    public static void saveString(final Context context, final String key, final String data) {
        SharedPreferences pref = getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
            editor.putString(key, data);
            editor.commit();
        }
    }

    /**
     * Returns null when nothing has been saved; stored text that is not valid JSON makes Gson
     * throw instead.
     */
    public static ConnectingLandiskData loadConnectingLandiskData(final Context context) {
        String json = loadString(context, KEY_CONNECTING_DATA, null);
        if (json == null) return null;
        Gson gson = new Gson();
        return gson.fromJson(json, ConnectingLandiskData.class);
    }

    /**
     * A null argument is ignored and the previous entry stays, so this method cannot clear the
     * saved data.
     */
    public static void saveConnectingLandiskData(final Context context, ConnectingLandiskData data) {
        if (data == null) return;
        Gson gson = new Gson();
        String json = gson.toJson(data);
        saveString(context, KEY_CONNECTING_DATA, json);
    }

    /**
     * A missing entry yields a fresh default ExplorerState instead of null, so callers can use the
     * result without a null check.
     */
    public static ExplorerState loadExplorerState(final Context context) {
        String json = loadString(context, KEY_EXPLORER_STATE, null);
        if (json == null) return new ExplorerState();
        Gson gson = new Gson();
        return gson.fromJson(json, ExplorerState.class);
    }

    public static void saveExplorerState(final Context context, ExplorerState state) {
        if (state == null) return;
        Gson gson = new Gson();
        String json = gson.toJson(state);
        saveString(context, KEY_EXPLORER_STATE, json);
    }

    /**
     * Defaults to the public Downloads directory path with '/' appended. Every caller (the two
     * DocumentFile loaders, loadFilePermission and saveIsAccessSDRLF) can therefore throw
     * ExistFolderException.
     */
    public static String loadDownloadPath(Context context) throws ExistFolderException {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String downloadsPath = loadString(context, KEY_DOWNLOAD_PATH, downloadDir.getPath() + '/');
        File downloadPathFile = new File(downloadsPath);
        // exists is tested first because mkdirs also returns false for a folder that is already
        // there; without that test an existing folder would throw.
        if (!downloadPathFile.exists() && !downloadPathFile.mkdirs()) {
            Timber.e("mkdir is fail " + downloadsPath);
            throw new ExistFolderException();
        }
        return downloadsPath;
    }

    /**
     * The path is stored exactly as given; saveIsAccessSDRLF compares it by exact string,
     * including the trailing slash.
     */
    public static void saveDownloadPath(Context context, String downloadPath) {
        saveString(context, KEY_DOWNLOAD_PATH, downloadPath);
    }

    /**
     * 端末にセーブされているClientIDを利用する
     *
     * @return clientIDを返す
     */
    public static String getClientId(final Context context) {
        // Lookup order is the main store, then the legacy file, then a new uppercase random UUID;
        // whichever is found is written to the main store, so later calls stop at the first step.
        // The legacy file is left untouched.
        String clientId = loadString(context, KEY_CLIENT_ID, null);

        if (clientId == null) {
            SharedPreferences pref = context.getSharedPreferences(PREF_OLD_CLIENT_ID, Context.MODE_PRIVATE);
            clientId = pref.getString(KEY_OLD_CLIENT_ID, null);
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().toUpperCase();
            }
            saveString(context, KEY_CLIENT_ID, clientId);
        }

        return clientId;
    }

    /**
     * The tree URI is used only when device is 1 and a URI is saved; any other device value, or a
     * missing URI, falls back to the file path from loadDownloadPath. Resolving a tree URI whose
     * access grant is gone can raise SecurityException.
     */
    public static DocumentFile loadWriteableDownloadFile(Context context) throws SecurityException, ExistFolderException {
        int device = loadInt(context, KEY_DOWNLOAD_DEVICE, 0);
        String uri = loadString(context, KEY_WRITEABLE_DOWNLOAD_URI, null);
        DocumentFile result;
        if (uri == null || device != 1) {
            String filePath = loadDownloadPath(context);
            result = DocumentFile.fromFile(new File(filePath));
        } else {
            // The subfolder is the app_name string resource wrapped in slashes, the same form
            // saveIsAccessSDRLF builds for its comparison.
            result = DocumentFileUtils.getDir(DocumentFile.fromTreeUri(context, Uri.parse(uri)), "/" + RLFApplication.getInstance().getApplicationContext().getString(R.string.app_name) + "/");
        }
        return result;
    }

    public static void saveWriteableDownloadFile(Context context, String filePath) {
        saveString(context, KEY_WRITEABLE_DOWNLOAD_URI, filePath);
    }

    /**
     * Device 0 uses the file path; any non-zero device uses the saved document tree URI instead.
     */
    public static DocumentFile loadDownloadFileAsDocumentFile(Context context) throws SecurityException, ExistFolderException {
        int device = loadInt(context, KEY_DOWNLOAD_DEVICE, 0);
        String uri = loadString(context, KEY_DOCUMENT_DOWNLOAD_URI, null);
        DocumentFile result;
        if (device == 0) {
            String filePath = loadDownloadPath(context);
            result = DocumentFile.fromFile(new File(filePath));
        } else {
            // 保存先フォルダの存在を確認する
            loadDownloadPath(context);
            result = DocumentFile.fromTreeUri(context, Uri.parse(uri));
        }
        return result;
    }

    public static void saveDownloadFileAsDocumentFile(Context context, String filePath) {
        saveString(context, KEY_DOCUMENT_DOWNLOAD_URI, filePath);
    }

    public static String loadWriteableDownloadUri(Context context) {
        return loadString(context, KEY_WRITEABLE_DOWNLOAD_URI, null);
    }



    /**
     * The default 0 selects plain file-path mode in both DocumentFile loaders.
     */
    public static int loadDownloadDevice(Context context) {
        int defValue = 0;
        return loadInt(context, KEY_DOWNLOAD_DEVICE, defValue);
    }

    public static void saveDownloadDevice(Context context, int device) {
        saveInt(context, KEY_DOWNLOAD_DEVICE, device);
    }

    /**
     * ScanSnap設定を読み取る
     *
     * @return 初期値はfalseです。
     */
    public static boolean loadScanSnapEnabled() {
        // Reads the store from getPreAutoPreferences, so saveBoolean with this key would not
        // change the result.
        SharedPreferences pref = getPreAutoPreferences();
        return pref.getBoolean(KEY_SCANSNAP_CHECK, false);
    }

    /**
     * 以前のScanSnap設定を読み取り、現在の設定へ移す
     */
    public static boolean setOldScanSnapEnabled() {
        // Copies the legacy boolean (false when absent) into the newer store under the new key and
        // returns it. Because the legacy file is cleared afterwards, a second call writes false
        // over the migrated value.
        Context context = RLFApplication.getInstance().getApplicationContext();
        SharedPreferences oldPref = context.getSharedPreferences(OLD_PREF_NAME, Context.MODE_PRIVATE);
        boolean scanSnapEnabled = oldPref.getBoolean(KEY_OLD_SCANSNAP_CHECK, false);
        SharedPreferences pref = getPreAutoPreferences();
        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
            editor.putBoolean(KEY_SCANSNAP_CHECK, scanSnapEnabled);
            editor.commit();
        }

        // 以前のデータを消す
        editor = oldPref.edit();
        if (editor != null) {
            editor.clear();
            editor.commit();
        }

        return scanSnapEnabled;
    }


    /**
     * Uses the application context, which lets the Context-free settings methods work from
     * anywhere the app instance exists.
     */
    private static SharedPreferences getPreAutoPreferences(){
        Context context = RLFApplication.getInstance().getApplicationContext();
        return context.getSharedPreferences(PREF_AUTO_NAME,Context.MODE_PRIVATE);
    }
    /**
     * Analtics設定を読み取る
     *
     * @return 初期値はfalseです。
     */
    public static boolean loadAnalytics() {
        SharedPreferences pref = getPreAutoPreferences();
        return pref.getBoolean(KEY_APP_ANALYTICS, false);
    }

    /**
     * Analtics設定を保存し、収集の有効/無効を切り替える
     */
    public static void saveAnalytics(boolean b) {
        // Writes the same store as getPreAutoPreferences, reaching it through the application
        // instance directly.
        SharedPreferences pref = RLFApplication.getInstance().getSharedPreferences(PREF_AUTO_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
            editor.putBoolean(KEY_APP_ANALYTICS, b);
            editor.apply();
        }
        // Both the Analytics and the Crashlytics collection switches follow the stored flag
        // together; saving the flag alone would not change collection, so these calls must run as
        // well.
        if (b) {
            Timber.d("Analytics true");
            FirebaseAnalytics.getInstance(RLFApplication.getInstance())
                    .setAnalyticsCollectionEnabled(true);
            FirebaseCrashlytics.getInstance()
                    .setCrashlyticsCollectionEnabled(true);
        } else {
            Timber.d("Analytics false");
            FirebaseAnalytics.getInstance(RLFApplication.getInstance())
                    .setAnalyticsCollectionEnabled(false);
            FirebaseCrashlytics.getInstance()
                    .setCrashlyticsCollectionEnabled(false);
        }
    }

    /**
     * 隠しファイル表示設定を読み取る
     * @return 初期値はfalseです。trueの場合隠しファイルも表示されます。
     */
    public static boolean loadShowHiddenFiles() {
        SharedPreferences pref = getPreAutoPreferences();
        return pref.getBoolean(KEY_SHOW_HIDDEN_FILES, false);
    }

    /**
     * 開発者向け、開発環境への接続
     * @return 開発か本番
     */
    public static boolean loadIsDebugServer() {
        // Defaults to false when the key has never been written.
        SharedPreferences pref = getPreAutoPreferences();
        return pref.getBoolean(KEY_DEBUG_SERVER, false);
    }

    /**
     * 開発者向け、リサイズ画像の取得を使うかどうか
     * @return 初期値はfalseです。
     */
    public static boolean loadUseGetResizedImage() {
        SharedPreferences pref = getPreAutoPreferences();
        return pref.getBoolean(KEY_USE_GET_RESIZED_IMAGE, false);
    }

    /**
     * ログインリストを読み取る
     */
    public static ArrayList<LoginItemData> loadLoginList(final Context context) {
        // A missing key or the literal text "[]" gives a new empty mutable list, so callers can
        // add to the result and pass it to saveLoginList.
        String logins = loadString(context, KEY_LOGIN_LIST, null);
        Gson gson = new Gson();
        if (logins == null || logins.equals("[]")) {
            return new ArrayList<LoginItemData>();
        }
        // jsonからオブジェクトリスト
        ArrayList<LoginItemData> loginList = gson.fromJson(logins, new TypeToken<ArrayList<LoginItemData>>() {
        }.getType());
        return loginList;
    }

    /**
     * ログインリストを保存する
     */
    public static void saveLoginList(final Context context, ArrayList<LoginItemData> loginList) {
        // Shallow clone: the list object is copied but the LoginItemData items are shared. A null
        // list throws NullPointerException here.
        loginList = (ArrayList<LoginItemData>) loginList.clone();
        // jsonにして保存しておく
        Gson gson = new Gson();
        String jdata = gson.toJson(loginList);
        PrefUtils.saveString(context, KEY_LOGIN_LIST, jdata);
    }

    /**
     * Stores the current epoch milliseconds; any exception, such as the app instance not being
     * ready, is logged at warn level and swallowed.
     */
    public static void saveLastAccessDate() {
        try{
            Context context = RLFApplication.getInstance().getApplicationContext();
            Date date = new Date();
            long ms = date.getTime();
            PrefUtils.saveLong(context, KEY_LAST_ACCESS_DATE, ms);
        }catch (Exception e){
            Timber.w(e);
        }
    }

    /**
     * If nothing was ever saved, 0 gives the epoch instant 1970-01-01T00:00Z, shown in the default
     * zone; on failure it returns the current time.
     */
    public static DateTime loadLastAccessDate() {
        try{
            Context context = RLFApplication.getInstance().getApplicationContext();
            long ms = PrefUtils.loadLong(context, KEY_LAST_ACCESS_DATE, 0);
            return new DateTime(ms);
        }catch (Exception e){
            Timber.w(e);
            return DateTime.now();
        }
    }

    /**
     * Returns null when the legacy file has no saved path.
     */
    public static String loadOldDownloadPath(Context context) {
        SharedPreferences oldPref = context.getSharedPreferences(OLD_PREF_NAME, Context.MODE_PRIVATE);
        return oldPref.getString(KEY_OLD_DOWNLOAD_PATH, null);
    }

    /**
     * Clears the entire legacy file, including the key that setOldScanSnapEnabled reads.
     */
    public static void deleteOldDownloadPath(Context context) {
        SharedPreferences oldPref = context.getSharedPreferences(OLD_PREF_NAME, Context.MODE_PRIVATE);
        oldPref.edit().clear().commit();
    }

    /**
     * Share models are stored under numbered keys KEY_SHARE_MODEL0, KEY_SHARE_MODEL1 and so on,
     * and a new model takes the first index that has no key. For example, with 0 and 1 present it
     * is saved as KEY_SHARE_MODEL2.
     */
    public static void saveShareModel(ShareModel model) {
        Context context = RLFApplication.getInstance().getApplicationContext();
        Gson gson = new Gson();
        String jdata = gson.toJson(model);
        int index = 0;
        while (hasPreference(context, KEY_SHARE_MODEL + index)) {
            index++;
        }
        saveString(context, KEY_SHARE_MODEL + index, jdata);
    }

    /**
     * Reads the unbroken run of indices starting at 0 and stops at the first missing key.
     */
    public static List<ShareModel> loadShareModels() {
        Context context = RLFApplication.getInstance().getApplicationContext();
        List<ShareModel> shareModels = new ArrayList<>();
        int index = 0;
        while (hasPreference(context, KEY_SHARE_MODEL + index)) {
            String json = loadString(context, KEY_SHARE_MODEL + index, null);
            try {
                ShareModel model = new Gson().fromJson(json, ShareModel.class);
                // index advances only after a successful parse; a parse error returns the models
                // read so far.
                index++;
                shareModels.add(model);
            } catch (Exception e) {
                Timber.w(e);
                return shareModels;
            }
        }
        return shareModels;
    }

    /**
     * Removes keys from index 0 up to the first gap; keys after a gap are left in place.
     */
    public static void removeShareModels() {
        Context context = RLFApplication.getInstance().getApplicationContext();
        int index = 0;
        while (hasPreference(context, KEY_SHARE_MODEL + index)) {
            removePreference(context, KEY_SHARE_MODEL + index);
            index++;
        }
    }

    /**
     * Once set, needPermissionExplain returns false; nothing shown here sets the flag back.
     */
    public static void completePermissionExplain(){
        Context context = RLFApplication.getInstance().getApplicationContext();
        saveBoolean(context,KEY_PERMISSION_EXPLAIN,true);
    }

    public static boolean needPermissionExplain(){
        Context context = RLFApplication.getInstance().getApplicationContext();
        return !loadBoolean(context,KEY_PERMISSION_EXPLAIN,false);
    }

    /**
     * DebugMode変更
     */
    public static void saveSuperDebugModeEnabled(boolean isDebug) {
        // The flag is saved first, then logging is adjusted. Turning it on plants a DebugTree only
        // when no tree exists, which avoids duplicate output, and logs afterwards so the message
        // is printed. Turning it off logs before uprootAll for the same reason.
        Context context = RLFApplication.getInstance().getApplicationContext();
        saveBoolean(context, KEY_SUPER_DEBUG_MODE, isDebug);
        if (isDebug) {
            if (Timber.treeCount() == 0) {
                Timber.plant(new Timber.DebugTree());
            }
            Timber.d("debug mode on.");
        } else {
            Timber.d("debug mode off.");
            Timber.uprootAll();
        }
        DebugLog.setDebugEnabled(isDebug);
    }
    /**
     * Returns a boxed Boolean built from loadBoolean's primitive result, so it is never null.
     */
    public static Boolean loadSuperDebugModeEnabled() {
        Context context = RLFApplication.getInstance().getApplicationContext();
        Boolean defValue = false;
        return loadBoolean(context, KEY_SUPER_DEBUG_MODE, defValue);
    }

    /**
     * ログインリストから引数のアイテムと一致するIDを持つアイテムを取得する
     *
     * @param @Context context コンテキスト
     * @param @String      id ID
     * @return @LoginItemData 結果
     */
    public static LoginItemData getLoginItemData(Context context, String id) {
        // Searches a freshly parsed list, so the item returned is a new object and changes to it
        // need saveLoginList to persist. Returns null when no ID matches; a null id or item ID
        // throws.
        List<LoginItemData> loginList = PrefUtils.loadLoginList(context);
        for (LoginItemData item : loginList) {
            if (item.getId().contentEquals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Refreshes the SD flag first. On API 30+ with device 2, the default becomes false, except
     * when the path equals NOT_ACCESS_DIR_DOWNLOAD, which resets the device to 0 and keeps true;
     * root, data and obb paths are also recorded through saveNotAccessDir.
     */
    public static Boolean loadFilePermission(Context context) throws ExistFolderException {
        Boolean defValue = true;
        saveIsAccessSDRLF(context);
        if (Build.VERSION.SDK_INT >= 30 && loadDownloadDevice(context)==2) {
            String filePath = loadDownloadPath(context);
            if (filePath.equals(Consts.NOT_ACCESS_DIR_DOWNLOAD)) {
                saveDownloadDevice(context, 0);
            } else if (filePath.equals(Consts.NOT_ACCESS_DIR_ROOT) || filePath.startsWith(Consts.NOT_ACCESS_DIR_DATA) || filePath.startsWith(Consts.NOT_ACCESS_DIR_OBB)) {
                saveNotAccessDir(context);
                defValue = false;
            } else {
                defValue = false;
            }
        }
        // A value saved with saveFilePermission always takes precedence over the default computed
        // above.
        return loadBoolean(context, KEY_FILE_PERMISSION, defValue);
    }

    public static void saveFilePermission(Context context, Boolean isPermission) {
        saveBoolean(context, KEY_FILE_PERMISSION, isPermission);
    }

    public static boolean loadNotAccessDir(Context context) {
        return loadBoolean(context, KEY_IS_NOT_ACCESS_DIR, false);
    }
    /**
     * Only ever sets the flag to true; no method here clears it.
     */
    public static void saveNotAccessDir(Context context) {
        saveBoolean(context, KEY_IS_NOT_ACCESS_DIR, true);
    }

    /**
     * True below API 30, or whenever the SD flag saved by saveIsAccessSDRLF is set.
     */
    public static Boolean isNotNewPermission(Context context){
        return isAccessSDRLF(context)|| Build.VERSION.SDK_INT < 30;
    }

    public static Boolean isAccessSDRLF(Context context) {
        return loadBoolean(context, KEY_IS_ACCESS_SD_RLF, false);
    }
    /**
     * Stores true only when the device is 1 and the download path exactly equals the SD root
     * string followed by /app_name/; any other device stores false. Calling loadDownloadPath may
     * create the folder or throw.
     */
    public static void saveIsAccessSDRLF(Context context) throws ExistFolderException {
        String filePath = loadDownloadPath(context);
        String fileSpecifyPath = "/" + RLFApplication.getInstance().getApplicationContext().getString(R.string.app_name) + "/";
        saveBoolean(context, KEY_IS_ACCESS_SD_RLF,loadDownloadDevice(context)==1 ? filePath.equals(SDCardUtils.getSDRootDir()+ fileSpecifyPath) : false );
    }

    /**
     * Always replaces any stored value with a new lowercase random UUID, unlike the uppercase
     * client ID.
     */
    public static String createUUID(Context context) {
        String sid;
            sid = UUID.randomUUID().toString();
        saveString(context, KEY_APPLICATION_UUID, sid);
        return sid;
    }

    /**
     * Creates and saves the UUID on the first call; later calls return the stored one.
     */
    public static String getUUID(Context context) {
        if (loadString(context, KEY_APPLICATION_UUID, null) == null) {
            return createUUID(context);
        }
        return loadString(context, KEY_APPLICATION_UUID, null);
    }

    /**
     * DeviceTocken
     */
    public static String loadDeviceToken() {
        // Returns an empty string when no token has been saved; saving null removes the key, which
        // also makes this return "".
        Context context = RLFApplication.getInstance().getApplicationContext();
        String defaultToken = "";
        return loadString(context, KEY_DEVICE_TOKEN, defaultToken);

    }
    public static void saveDeviceToken(String deviceToken) {
        Context context = RLFApplication.getInstance().getApplicationContext();
        saveString(context, KEY_DEVICE_TOKEN, deviceToken);

    }

    /**
     * Returning null means the key was never saved; a saved empty list comes back as an empty
     * list, so callers can tell the two cases apart.
     */
    public static List<String> loadNotificationMacAddress() {
        Context context = RLFApplication.getInstance().getApplicationContext();
        if (!hasPreference(context, KEY_NOTIFICATION_MAC_ADDRESS)) return null;
        String json = loadString(context, KEY_NOTIFICATION_MAC_ADDRESS, null);
        if(json == null)return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
    }
    /**
     * The list is saved as a JSON array in the main store, replacing any earlier list.
     */
    public static void saveNotificationMacAddress(List<String> notificationMacAddress) {
        Context context = RLFApplication.getInstance().getApplicationContext();
        Gson gson = new Gson();
        saveString(context, KEY_NOTIFICATION_MAC_ADDRESS, gson.toJson(notificationMacAddress));

    }
}
