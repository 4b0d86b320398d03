/*
 * Gathers application-wide constants: storage paths, document-tree URIs, REST API header and path
 * values, help and manual locations, share targets, and the file-extension groups used to classify
 * files by type. Most values are static fields read directly. getDefaultTags reads a string-array
 * resource and so depends on the running application instance. Several String fields are not
 * final, so any code can reassign them for the whole process.
 */
package jp.wellavio.remotelinkfiles.common;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;

/**
 *
 * アプリケーション内定数クラス
 *
 */
public class Consts {
    /**
     * These four paths share one shared-storage root; NOT_ACCESS_DIR_ROOT is the prefix of the
     * other three.
     */
    public static String NOT_ACCESS_DIR_DOWNLOAD = "/storage/emulated/0/Download/";
    public static String NOT_ACCESS_DIR_ROOT = "/storage/emulated/0/";
    public static String NOT_ACCESS_DIR_DATA = "/storage/emulated/0/Android/data/";
    public static String NOT_ACCESS_DIR_OBB = "/storage/emulated/0/Android/obb/";

    public static String OPEN_START_SD_ROOT = "content://com.android.externalstorage.documents/tree/";
    /**
     * Equals OPEN_START_SD_ROOT followed by primary:, the tree URI form for the device's primary
     * storage volume.
     */
    public static String OPEN_START_USER_SETTING_ROOT = "content://com.android.externalstorage.documents/tree/primary:";

    public static final String GET_MAC_ADDRESS = "/nas-notification/get-macAddress";

    public static final String REGISTER_TOKEN = "/nas-notification/token-register";

    /**
     * LAN DISK REST API関連
     */
    public static final String HEADER_KEY = "X-Api-Key";
    public static final String KEY_APPLICATION_TYPE = "android";

    public static final int DEFAULT_TIMEOUT = 120;


    /**
     *  ディレクトリ表示サイズ関連
     */
    public static boolean isDateSection4EachTile = false; // 各ファイルでわかれるか(true) 全体でわかれるか(false)


    /**
     * URL関連URLの有効期限
     */
    public static final int GETURL_EXPIRE_HOUR = 24;

    /**
     * Starts false and is read only through getPushDebugFlag.
     */
    private static boolean pushDebugFlag = false;


    public static final String PRIVACY_POLICY = "http://update.vendor.example/lib/app/remotelinkfiles/privacy.html";

    /**
     * Reads the default_tags string array from resources on every call and requires
     * RLFApplication.getInstance() to return the running application.
     */
    public static String[] getDefaultTags() {
        return RLFApplication.getInstance().getApplicationContext().getResources().getStringArray(R.array.default_tags);
    }

    public static final String RL3_HELP_URL = "https://www.vendor.example/lib/manual/rlf-err/index.html";

    public static final String RLF_MANUAL_URL = "http://www.vendor.example/lib/manual/rlf-android/index.html";

    /**
     * Returns the single manual URL constant unchanged.
     */
    public static String getManualUrl() {
        return RLF_MANUAL_URL;

    }

    public static boolean getPushDebugFlag()
    {
        return pushDebugFlag;
    }

    public static final String ROOT_PATH = "/";

    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    /**
     * The package name and the share handler activity class are used together to address the feed
     * share target of that app directly.
     */
    public static final String INSTAGRAM_TASK_AFFINITY_FEED = "com.instagram.share.handleractivity.ShareHandlerActivity";


    /**
     * ヘルプアンカー関連
     */
    public static String HELP_ANCHOR_REGISTERED = "#p2_1";
    public static String HELP_ANCHOR_TOP = "#p10_1";
    public static String HELP_ANCHOR_SHARE_FOLDER = "#p10_2";
    public static String HELP_ANCHOR_EXPRORER = "#p10_3";
    public static String HELP_ANCHOR_EXPRORER_EDIT = "#p10_4";
    public static String HELP_ANCHOR_TAG = "#p6_1";

    /**
     * Entries are lowercase and carry no leading dot, so callers must compare extensions in that
     * form.
     */
    public static final String[] extImage = new String[]{"jpg", "jpeg", "png", "bmp", "gif"};
    /**
     * Every entry of extMusicPlayable also appears in extMusic, while formats such as wma, mid and
     * mka are listed only in extMusic.
     */
    public static final String[] extMusicPlayable = new String[]{"mp3", "m4a", "aac", "m4b", "flac", "wav"};
    public static final String[] extMusic = new String[]{"mp3", "m4a", "aac", "m4b", "wav", "wma", "mid", "mka", "flac", "xmf", "rtttl", "mxmf", "rtx", "ota", "imy"};
    public static final String[] extMovie = new String[]{"mp4", "ts", "mov", "3gp", "m4v", "webm"};
    public static final String[] extDoc = new String[]{"pdf", "txt"}; // プラウザ表示できるもの
    public static final String[] extOffice = new String[]{"doc", "docx", "xls", "xlsx", "ppt", "pptx", "csv"};
    public static final String[] extOther = new String[]{"apk", "htm", "html", "zip", "rtf"};

    /**
     * extAll is not just the other arrays joined together: it holds every image, music, document,
     * office and other entry, plus video types such as avi, mpg, mkv and wmv that extMovie lacks.
     */
    public static final String[] extAll = new String[]{"jpg", "jpeg", "png", "bmp", "gif", // 画像
                                                    "mp3", "m4a", "aac", "m4b", "wav", "wma", "mid", "mka", "flac", "xmf", "rtttl", "mxmf", "rtx", "ota", "imy", // 音声
                                                    "mp4", "ts", "mov", "3gp", "m4v", "webm", "avi", "mpg", "mpeg", "mkv","flv", "3g2", "f4v", "vod", "asf", "asx", "xvid", "wmv", // 動画
                                                    "pdf", "txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "csv", //　ドキュメント
                                                    "apk", "htm", "html", "zip", "rtf"}; //　その他
}
