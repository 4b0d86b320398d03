/*
 * Collects app-wide helpers for moving work to the main thread, showing toasts and dialogs,
 * throttling repeated actions, hashing, checking runtime permissions and clearing cached data. Two
 * static collections carry state between calls. mTagList holds the tags of actions that are
 * running or cooling down. tmpTag holds the latest schedule stamp for each tag used with
 * postDelayedUnique. Toasts and error dialogs hop onto the UI thread before touching views, so
 * background threads such as the one clearCache starts may call them.
 */
package jp.wellavio.remotelinkfiles.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.reactivex.Observable;
import io.realm.exceptions.RealmError;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.service.exoplayer2.MediaInfo;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ExistFolderException;

import timber.log.Timber;

public class Utils {
    /**
     * Return codes of requestPermission: 0 means granted, 1 means refused without prompting, and 2
     * means a system request was started.
     */
    public static final int PERMISSION_PERMIT = 0;
    public static final int PERMISSION_DENIAL = PERMISSION_PERMIT + 1;
    public static final int PERMISSION_ASK = PERMISSION_DENIAL + 1;

    /**
     * Synchronized because tags are added on the caller's thread and removed from the main looper
     * or from a worker thread.
     */
    private static List<String> mTagList = Collections.synchronizedList(new ArrayList<>());
    private static String commonTag = "commonTag";
    private static Map<String, Long> tmpTag = new HashMap<>();

    public static void HexDump(String tag, byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte dat : data) {
            // Each byte is masked to 0–255 and written without zero padding, so 0x0a appends "a"
            // rather than "0a".
            sb.append(Integer.toHexString(dat & 0xff));
        }
        Timber.e("" + sb.toString());
    }

    public static int getTranslucentColorResource(Context context, int alpha, int colorResource) {
        int color = context.getResources().getColor(colorResource);
        return getTranslucentColor(alpha, color);
    }

    public static int getTranslucentColor(int alpha, int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Keeps the RGB channels and replaces only the alpha, so alpha 128 with opaque red
        // 0xFFFF0000 gives 0x80FF0000.
        return Color.argb(alpha, r, g, b);
    }

    public static Drawable getDrawableResource(Context context, int resourceId) {
        return context.getDrawable(resourceId);
    }

    public static void copyText(String text) {
        final ClipboardManager mClipboardManager = (ClipboardManager) RLFApplication.getInstance().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        //クリップボードにセット
        ClipData cd = ClipData.newPlainText("Copied Text", text);
        //クリップボードにコピー
        mClipboardManager.setPrimaryClip(cd);
    }

    public static void runOnUiThread(Runnable r) {
        _runOnUiThread(r, false, 0l);
    }

    public static void postToUiThreadDelayed(Runnable r, long delayMillis) {
        _runOnUiThread(r, true, delayMillis);
    }

    public static void postToUiThread(Runnable r) {
        _runOnUiThread(r, true, 0l);
    }

    private static void _runOnUiThread(Runnable r, boolean assumeUiThread, long delay) {
        // runOnUiThread runs the task inline when already on the main thread. The post variants
        // always queue it, so a call made on the main thread is deferred until the current message
        // finishes.
        if (!assumeUiThread) {
            if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
                r.run();
                return;
            }
        }
        Handler uiHandler = new Handler(Looper.getMainLooper());
        if (delay == 0)
            uiHandler.post(r);
        else
            uiHandler.postDelayed(r, delay);
    }

    public static void showToast(Context context, int stringId){
        showToast(context, context.getString(stringId));
    }

    public static void showToast(Context context, String msg){
        _showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, int stringId){
        showLongToast(context, context.getString(stringId));
    }

    public static void showLongToast(Context context, String msg){
        _showToast(context, msg, Toast.LENGTH_LONG);
    }

    private static void _showToast(Context context, String str, int duration) {
        // A null context and a null or empty message are ignored. The application context is used
        // so the toast is not tied to the caller's activity.
        if (context != null && str != null && !str.isEmpty()) {
            runOnUiThread(() -> {
                // アプリケーション（あるいはActivity）のContextを指定する。 Toast.makeTextの第一引数はContext
                Context applicationContext = context.getApplicationContext();
                // 画面下に出るメッセージを作成する。
                Toast toast = Toast.makeText(applicationContext, str, duration);
                // メッセージを画面に出す
                toast.show();
            });
        }
    }

    public static void errorDlg(Context context, String msg, String tag) {
        errorDlg(context, "エラー", msg, tag);
    }

    public static void errorDlg(Context context, String title, String msg, String tag) {
        // Only an AppCompatActivity can host the dialog; with any other or null context, or an
        // empty message, nothing is shown. showWithAllowStateLoss lets the dialog appear even
        // after the activity has saved its state.
        if (context != null && msg != null && !msg.isEmpty() && (context instanceof AppCompatActivity)) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.runOnUiThread(() -> {
                new DialogFragment.Builder(activity)
                        .positive(android.R.string.ok)
                        .negative("")
                        .cancelable(true)
                        .title(title)
                        .message(msg)
                        .tag(tag)
                        .showWithAllowStateLoss();
            });
        }
    }

    public static boolean validateUniqueAction(long delayMillis) {
        return validateUniqueAction(commonTag, delayMillis);
    }

    public static boolean validateUniqueAction(String tag, long delayMillis) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Returns true only for the first call with a tag; the tag then stays in mTagList for
        // delayMillis. For example, two taps 200 ms apart with delayMillis 500 let only the first
        // through. Null or empty tags always return false.
        if (tag == null || tag.isEmpty() || mTagList.contains(tag)) {
            return false;
        } else {
            mTagList.add(tag);
            handler.postDelayed(()->{
                if (mTagList != null && !mTagList.isEmpty())
                    mTagList.remove(tag);
            }, delayMillis);
            return true;
        }
    }

    /**
     * Here the tag is blocked for as long as r runs on a new background thread rather than for a
     * fixed delay; it is freed only after r returns normally.
     */
    public static boolean validateUniqueAction(String tag, Runnable r) {
        if (tag == null || tag.isEmpty() || mTagList.contains(tag)) {
            return false;
        } else {
            mTagList.add(tag);
            new Thread(()->{
                r.run();
                if (mTagList != null && !mTagList.isEmpty())
                    mTagList.remove(tag);
            }).start();
            return true;
        }
    }

    /**
     * Each call stamps the tag with the current time. When a delayed task fires, it runs only if
     * its stamp is still the latest, so of several calls posted within delayMillis only the last
     * one's task runs. Calls made in the same millisecond share a stamp, so all of them run.
     */
    public static void postDelayedUnique(String tag, Handler handler, Runnable r, long delayMillis) {
        Date date = new Date();
        long time = date.getTime();
        tmpTag.put(tag, time);
        handler.postDelayed(() -> {
            if (tmpTag.containsKey(tag) && (time == tmpTag.get(tag))) {
                // A Thread passed as r is started rather than run, so its body executes off the
                // handler's thread.
                if (r instanceof Thread)
                    ((Thread) r).start();
                else
                    r.run();
            }
        }, delayMillis);
    }

    // Always resolves colorPrimary; the attribute argument is not used
    public static int getColorFromAttr(Context context, int attribute) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return getColor(context, typedValue.resourceId);
    }

    /**
     * API level 23以降環境のみ
     */
    public static int getColor(Context context, int colorId) {
        return context.getColor(colorId);
    }

    public static String getString(int resid) {
        return RLFApplication.getInstance().getApplicationContext().getString(resid);
    }

    public static int getTagColor(String tag) {
        int color;
        // The match ignores case, so "INSTAGRAM" also gets the Instagram color; every other tag,
        // null included, gets the accent color.
        if ("instagram".equalsIgnoreCase(tag))
            color = Utils.getColor(RLFApplication.getInstance(), R.color.colorInstagram);
        else
            color = Utils.getColor(RLFApplication.getInstance(), R.color.colorAccent);
        return color;
    }

    public static int[] get4ProgressSize(long current, long total) {
        long _current = current;
        long _total = total;
        // Divides both values by 1000 together until both fit in an int, which roughly keeps their
        // ratio; 5,000,000,000 of 10,000,000,000 becomes 5,000,000 of 10,000,000.
        while( (_current > Integer.MAX_VALUE) || (_total > Integer.MAX_VALUE) ) {
            _current = (long) (_current / 1000);
            _total = (long) (_total / 1000);
        }
        return new int[]{(int) _current, (int) _total};
    }

    public static String toEncryptedHashValue(String algorithm, String input) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            Timber.w( e );
        }
        // getBytes uses the platform default charset, so hashes of non-ASCII input depend on it.
        // Each digest byte becomes two lowercase hex digits, giving 32 characters for MD5.
        md.update(input.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte o : md.digest()) {
            sb.append(String.format("%02x", o));
        }
        return sb.toString();
    }

    public static String calculateMD5(InputStream updateFile) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            // Reads in 8 KB chunks until read returns 0 or -1. The finally block closes the stream
            // whether or not hashing succeeded, and read failures surface as RuntimeException.
            while ((read = updateFile.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // BigInteger drops leading zero bytes, so a digest starting with 0x00 would print
            // fewer than 32 digits; the padding below restores the fixed width.
            BigInteger bigInt = new BigInteger(1, md5sum);
            // Fill to 32 chars
            return String.format("%32s", bigInt.toString(16)).replace(' ', '0');
        }
        catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        }
        finally {
            try {
                updateFile.close();
            }
            catch (IOException e) {
                // Ignore
            }
        }
    }

    public static Bitmap getMovThumb(String url) {
        return getMovThumb(url, 15000L);
    }

    public static Bitmap getMovThumb(String url, long timeOut) {
        return null;
    }

    public static Observable<MediaMetadataCompat> getMediaMetaDataObservable(String title, String url) {
        return Observable.create(emitter -> {
            // MediaInfo receives only the file name taken from url and reports metadata through
            // emitter::onNext; each report becomes one emission.
            new MediaInfo(title, FileUtils.getFileName(url), RLFApplication.getInstance().getApplicationContext(), emitter::onNext);
        });
    }

    public static MediaMetadataCompat getMediaMetadataCompat(String title, String url) {
        return null;
    }


    public static int requestPermission(Activity activity, String permission, boolean asking, int requestCode) {
        // When the permission is not granted and the system suggests showing a rationale, asking
        // false returns PERMISSION_DENIAL without prompting. Otherwise the system dialog starts,
        // PERMISSION_ASK is returned, and the answer reaches the activity's permission callback
        // under requestCode.
        int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                if (!asking)
                    return PERMISSION_DENIAL;
                else
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
            return PERMISSION_ASK;
        }
        return PERMISSION_PERMIT;
    }

    public static void permissionErrorDialog(AppCompatActivity activity, String funcstr) {
        // The permission-error string resource is a format string whose placeholder receives
        // funcstr.
        String msgstr = String.format(activity.getString(R.string.error_dialog_msg_permission), funcstr);
        new DialogFragment.Builder(activity)
                .message(msgstr)
                .positive(R.string.btn_ok)
                .showWithAllowStateLoss();
    }

    public static void clearCache(boolean allClear) {
        clearCache(allClear, null, null);
    }

    public static void clearCache(boolean allClear, Context context, String tag) {

        if (allClear) {
            // Realm data is cleared on the Realm handler's thread. With the one-argument overload
            // context is null, so a failure is only logged, because errorDlg ignores a null
            // context.
            RealmUtils.getRealmHandler().post(()->{
                try {
                    RealmUtils.clearCacheRealm();
                } catch (RealmError e) {
                    Timber.w(e);
                    Utils.errorDlg(context, "", "キャッシュクリアできませんでした", tag);
                }
            });
        }

        // File work runs on a new thread alongside the Realm clear, so neither task has finished
        // when this method returns.
        new Thread(() -> {
            if (allClear) {
                CacheUtils.clearAll();
            }
            // Without a context the download location cannot be resolved, so only CacheUtils is
            // cleared.
            if (context == null) return;

            try {
                DocumentFile path;
                if (PrefUtils.isAccessSDRLF(context))
                    path = PrefUtils.loadWriteableDownloadFile(context);
                else
                    path = PrefUtils.loadDownloadFileAsDocumentFile(context);
                String save_path_string = PrefUtils.loadDownloadPath(context);
                int save_device_id = PrefUtils.loadDownloadDevice(context);
                // Device id 0 deletes just the hidden cache folder inside the download location,
                // and only if it is a writable directory. Any other device id passes the download
                // location itself to deleteFile. Result dialogs appear only when a tag was given.
                if (save_device_id == 0) {
                    DocumentFile file = DocumentFileUtils.findFile(path, getCacheFolder());
                    if ((file != null) && file.isDirectory() && file.canWrite())
                        file.delete();
                } else {
                    DocumentFileUtils.deleteFile(path, true);
                }
                if (tag != null) Utils.errorDlg(context, "", "キャッシュをクリアしました", tag);
            } catch (SecurityException e) {
                if (tag != null) Utils.errorDlg(context, "", "ダウンロード先にアクセスできませんでした\nアプリのストレージの権限をご確認ください", tag);
            } catch (ExistFolderException e) {
                if (tag != null) errorDlg(context, "", getString(R.string.not_folder_error), tag);
            }
        }).start();
    }

    public static String getCacheFolder() {
        // Builds a dot-prefixed folder name from the app name; an app named "Files" gives
        // "/.Files_cache/".
        return "/." + RLFApplication.getInstance().getString(R.string.app_name) + "_cache/";
    }

    public static String getHashString(String a, String b, String c, String d) {
        // The inputs are joined without separators, so ("ab", "c", …) and ("a", "bc", …) give the
        // same MD5.
        return Utils.toEncryptedHashValue("MD5", a + b + c + d);
    }

    public static boolean checkPlayService(Activity activity, boolean doAlert) {
        Timber.d("checkPlayService");
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity.getApplicationContext());
        if (result != ConnectionResult.SUCCESS) {
            // Any status other than SUCCESS returns false. The Play services dialog, with request
            // code 9000, is shown only when the error is user-resolvable and doAlert is set.
            if (googleAPI.isUserResolvableError(result) && doAlert) {
                googleAPI.getErrorDialog(activity, result, 9000).show();
            } else {
                Timber.d("checkPlayService unrecoverable_error");
            }
            return false;
        }
        return true;
    }
}
