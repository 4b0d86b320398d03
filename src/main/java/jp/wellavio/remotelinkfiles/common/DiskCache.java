/*
 * Stores bitmaps in a DiskLruCache as PNG bytes wrapped in Java serialization, one value per
 * entry, under a lowercased key. The constructor reuses the application-wide cache when one exists
 * and otherwise opens its own in a DiskCache subdirectory of the cache directory. put and get
 * block the calling thread; putASync and getASync run them on a new thread, and getASync hands the
 * bitmap to the listener on the UI thread. Lookups return null bitmaps or false instead of
 * throwing. clearAll deletes the files and then switches to the cache from CacheUtils.
 */
package jp.wellavio.remotelinkfiles.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.utils.CacheUtils;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

@Deprecated
public class DiskCache {
    //disk cache private member
    /*
     * DiskLruCache(ディスクLRU_Cache)
     *   データをファイルシステムに書き込んで保存する方法。
     *   1つのエントリは 1 つだけの値を保持する。
     * */


    private final int APP_VERSION = 1;
    /**
     * One value per entry, so every stream uses index 0.
     */
    private final int VALUE_COUNT = 1;
    private final String TAG = "DiskCache";
    private DiskLruCache mDiskLruCache = null;
    /**
     * 1024 * 1024 * 100 = 104,857,600 bytes; DiskLruCache evicts least recently used entries
     * beyond this total.
     */
    private final long CACHE_SIZE = 1024 * 1024 * 100;   // 100MB

    /**
     * Example: with external storage mounted, a uniqueName of DiskCache yields the external cache
     * path followed by /DiskCache.
     */
    private static File getDiskCacheDir(Context context, String uniqueName) {

        final String cachePath;
        // The external cache directory is chosen when storage is mounted or removable and the
        // directory is available. Otherwise the internal cache directory is used.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                isExternalStorageRemovable()) && getExternalCacheDir(context) != null) {
            cachePath = getExternalCacheDir(context).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return new File(cachePath + File.separator + uniqueName);
    }

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    public interface DiskCacheListener {
        void onGetBitmap(Bitmap bitmap);
    }

    /**
     * 初期化
     */
    public DiskCache() {
        // A new cache is opened only when the application holds none. If opening fails, the field
        // stays null and each operation returns false, null or nothing.
        mDiskLruCache = RLFApplication.getInstance().mDiskLruCache;
        if (mDiskLruCache == null) {
            //既にキャッシングされていたらそれを使う（キャッシングが存在するかを確認、ない場合はdir作成）
            File diskCacheDir = getDiskCacheDir(RLFApplication.getInstance().getApplicationContext(), TAG);

            try {
                mDiskLruCache = DiskLruCache.open(diskCacheDir, APP_VERSION, VALUE_COUNT, CACHE_SIZE);
            } catch (IOException e) {
                Timber.w(e);
            }
        }
    }

    /**
     * ディスクキャッシュを非同期で保存
     *
     * @param key
     * @param bitmap
     */
    public void putASync(String key, final Bitmap bitmap) {
        // Passes quality 100, although PNG compression ignores the quality value.
        putASync(key, bitmap, 100);
    }


    /**
     * ディスクキャッシュを非同期で保存
     *
     * @param key
     * @param bitmap
     */
    public void putASync(final String key, final Bitmap bitmap, int quality) {

        // Each call starts a new thread and discards the boolean result of put, so a failed save
        // is not reported.
        Thread thread = new Thread(() -> put(key, bitmap, quality));

        thread.start();
    }

    /**
     * ディスクキャッシュに保存
     * 待ち受けて保存する。
     *
     * @param key
     * @param bitmap
     * @return
     */
    public boolean put(String key, Bitmap bitmap) {
        return put(key, bitmap, 100);
    }

    /**
     * ディスクキャッシュに保存
     * 待ち受けて保存する。
     *
     * @param key
     * @param bitmap
     * @return
     */
    public boolean put(String key, Bitmap bitmap, int quality) {
        // A null or blank key, a null bitmap or an unopened cache returns false without touching
        // storage.
        if (StringUtils.nullOrBlank(key) || bitmap == null || mDiskLruCache == null) {
            return false;
        }

        // Keys are lowercased on every path, so Photo_1 and photo_1 address the same entry.
        key = key.toLowerCase();

        try {
            //DiskLruCache.Editor型でキャッシュデータを保存
            DiskLruCache.Editor editor = mDiskLruCache.edit(key);

            // edit returns null while another editor holds the same entry, so a concurrent save of
            // the same key reports false.
            if (editor == null) {
                return false;
            }

            try {
                ObjectOutputStream oos = new ObjectOutputStream(editor.newOutputStream(0));

                //bitmap型をobjectstreamに渡して保存
                oos.writeObject(
                        serializeBitmap(bitmap, quality)
                );

                oos.close();
            } catch (IOException e) {
                // Aborting releases the entry so later edits can proceed; the rethrow sends
                // control to the outer catch, which returns false.
                editor.abort();
                throw e;
            }
            editor.commit();

        } catch (IOException e) {
            Timber.w(e);
            return false;
        }

        return true;
    }

    /**
     * Bitmapシリアライズ
     *
     * @param bitmap
     * @return
     */
    private byte[] serializeBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless and ignores quality, so every quality value produces the same bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);

        return bos.toByteArray();
    }


    /**
     * ディスクキャッシュを非同期で取得
     *
     * @param key
     */
    public void getASync(final String key, final DiskCacheListener listener) {
        Thread thread = new Thread(() -> {
            // Runs the disk read at display priority on this new thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
            final Bitmap bm = get(key);

            if (listener != null) {
                // bm is null when the entry is missing or unreadable, and the listener still
                // receives it.
                Utils.runOnUiThread(() -> listener.onGetBitmap(bm));
            }
        });

        thread.start();

    }

    /**
     * ディスクキャッシュを取得
     * 待ち受けて取得する
     *
     * @param key
     * @return
     */
    public Bitmap get(String key) {
        return get(key, 0);
    }

    /**
     * ディスクキャッシュを取得
     * 待ち受けて取得する
     *
     * @param key  キャッシュキー
     * @param size 作成したいアイコンサイズ 0の場合そのままのサイズで作成
     * @return
     */
    public Bitmap get(String key, int size) {
        byte[] cash_data = _get(key);

        // _get returns an empty array rather than null for a miss, so both cases are checked here.
        if (cash_data == null || cash_data.length <= 0) return null;

        // そのままデコードするとサイズが大きすぎてメモリ不足になってしまうので、サイズ指定時はリサイズする
        if (size <= 0) {
            return BitmapFactory.decodeByteArray(cash_data, 0, cash_data.length);
        } else {
            return FileUtils.getShrunkBitmap(cash_data, size);
        }
    }

    public byte[] _get(String key) {
        key = key.toLowerCase();

        // Starts empty, so a missing cache, a missing entry or a read error each return a
        // zero-length array.
        byte[] buff = new byte[0];
        DiskLruCache.Snapshot snapshot = null;
        if (mDiskLruCache == null) return buff;
        try {
            snapshot = mDiskLruCache.get(key);
            if (snapshot == null) {
                return buff;
            }
            InputStream is = snapshot.getInputStream(0);

            BufferedInputStream bis = new BufferedInputStream(is);

            ObjectInputStream ois = new ObjectInputStream(bis);
            Serializable entry = (Serializable) ois.readObject();

            // Entries written by put hold a serialized byte array, which is read back in that
            // form.
            buff = (byte[]) entry;
        } catch (IOException | ClassNotFoundException e) {
            Timber.w(e);
        } finally {
            // Closing the snapshot releases the entry's file handles whether or not reading
            // succeeded.
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return buff;
    }

    /**
     * ディスクキャッシュがあるかどうか
     *
     * @param key
     * @return
     */
    public boolean isCache(String key) {
        key = key.toLowerCase();

        DiskLruCache.Snapshot snapshot = null;
        if (mDiskLruCache == null) return false;
        try {
            //現在のキャッシュ状態からgetしてみて、nullかどうかで既にキャッシュされ保存されているかどうか調べる
            snapshot = mDiskLruCache.get(key);
        } catch (IOException e) {
            return false;
        }

        if (snapshot != null) {
            snapshot.close();
        }
        // True only when an entry exists and could be opened; an IOException above counts as not
        // cached.
        return snapshot != null;

    }

    /**
     * キャッシュ削除
     *
     * @param key
     */
    public void remove(String key) {
        key = key.toLowerCase();

        if (mDiskLruCache == null) return;
        try {
            // The boolean result is ignored, so a key that was absent or busy is silently skipped.
            mDiskLruCache.remove(key);
        } catch (IOException e) {
            Timber.w(e);
        }
    }


    /**
     * ディスクキャッシュを削除
     *
     * @return
     */
    public boolean clearAll() {
        if (mDiskLruCache == null) return false;
        try {
            // delete closes the cache and removes its files; the application-wide cache opens afresh
            // in the same directory and takes its place.
            mDiskLruCache.delete();
            mDiskLruCache = CacheUtils.getInstance();
        } catch (IOException e) {
            Timber.w(e);
            return false;
        }

        return true;
    }
}
