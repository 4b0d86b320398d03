/*
 * Keeps a 500 MB on-disk LRU cache of bitmaps keyed by lowercased strings. One open DiskLruCache
 * is stored on the application object and reused by every call through getInstance. put compresses
 * a bitmap to PNG bytes and writes them with ObjectOutputStream. _get reads that array back, and
 * get decodes it, optionally downscaled. The async variants run each call on a new thread, and
 * getASync delivers its result on the UI thread. Failures are logged and reported as false, null
 * or an empty array rather than thrown.
 */
package jp.wellavio.remotelinkfiles.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Process;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import jp.wellavio.remotelinkfiles.RLFApplication;

import timber.log.Timber;

public class CacheUtils {

    private static final String TAG = "DiskCache";
    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes; this still fits in int arithmetic before widening to
     * long.
     */
    private static final long CACHE_SIZE = 500 * 1024 * 1024;
    /**
     * One value per entry, always read and written at index 0.
     */
    private static final int VALUE_COUNT = 1;
    /**
     * DiskLruCache discards the existing cache when the stored version differs, so changing this
     * empties the cache.
     */
    private static final int APP_VERSION = 1;


    /**
     * キャッシュインスタンスを作成
     *
     * @return DiskLruCache
     */
    public static synchronized DiskLruCache getInstance() {

        // Reuses the shared instance unless it is missing or closed; clearAll's delete closes it,
        // so the next call opens a fresh one.
        DiskLruCache diskLruCache = RLFApplication.getInstance().mDiskLruCache;
        if (diskLruCache != null && !diskLruCache.isClosed()) {
            return diskLruCache;
        }

        //キャッシュディレクトリを取得
        File cacheDir = getDiskCacheDir(RLFApplication.getInstance().getApplicationContext(), TAG);
        try {
            diskLruCache = DiskLruCache.open(cacheDir, APP_VERSION, VALUE_COUNT, CACHE_SIZE);
        } catch (IOException e) {
            Timber.w(e);
            // One retry after a failed open; when no instance was ever opened, null is returned
            // and callers' NullPointerException handlers turn that into a miss.
            try {
                diskLruCache = DiskLruCache.open(cacheDir, APP_VERSION, VALUE_COUNT, CACHE_SIZE);
            } catch (IOException re) {
                Timber.w(re);
            }
        }
        if (diskLruCache != null) {
            RLFApplication.getInstance().mDiskLruCache = diskLruCache;
        }

        return diskLruCache;
    }

    public static void putASync(final String key, final Bitmap bitmap) {
        putASync(key, bitmap, 100);
    }

    public static void putASync(final String key, final Bitmap bitmap, final int quality) {
        // Starts a new thread per call and reports no result.
        new Thread(() -> put(key, bitmap, quality)).start();
    }

    /**
     * キャッシュを保存
     *
     * @param key 保存用キー
     */
    public static boolean put(String key, Bitmap bitmap) {
        return put(key, bitmap, 100);
    }

    /**
     * キャッシュを保存
     *
     * @param key 保存用キー
     */
    public static boolean put(String key, Bitmap bitmap, int quality) {
        if (StringUtils.nullOrBlank(key) || null == bitmap)
            return false;

        // Keys are lowercased in every method, so lookups ignore case and "A.png" and "a.png"
        // share one entry.
        String lowerCaseKey = key.toLowerCase();
        OutputStream os = null;
        DiskLruCache.Editor editor = null;
        try {
            editor = getInstance().edit(lowerCaseKey);
            // edit returns null while another editor is open for the same key, so a concurrent
            // write to that key reports false.
            if (editor == null) {
                return false;
            }
            os = editor.newOutputStream(0);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(os);
            objectOutputStream.writeObject(serializeBitmap(bitmap, quality));
            objectOutputStream.close();
            // The stream is closed before commit so every byte is flushed to the entry file.
            editor.commit();
            return true;
        } catch (IOException | NullPointerException e) {
            Timber.w(e);
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            if (editor != null) {
                // Drops the partial write so a failed put leaves no half-written entry.
                editor.abortUnlessCommitted();
            }
            return false;
        }
    }

    private static byte[] serializeBitmap(Bitmap bitmap, final int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value here.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
        return baos.toByteArray();
    }

    public interface DiskCacheListener {
        void onGetBitmap(Bitmap bitmap);
    }

    public static void getASync(final String key, final DiskCacheListener listener) {
        new Thread(() -> {
            // Raises priority so cache decoding keeps up with on-screen display.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
            final Bitmap bitmap = get(key);
            if (listener != null) {
                // The listener runs on the UI thread and receives null on a miss.
                Utils.runOnUiThread(() -> listener.onGetBitmap(bitmap));
            }
        }).start();
    }

    /**
     * Bitmap キャッシュを取得
     *
     * @param key キャッシュキー
     * @return bitmap
     */
    public static Bitmap get(String key) {
        return get(key, 0);
    }

    /**
     * Bitmap キャッシュを取得
     *
     * @param key キャッシュキー
     * @return bitmap
     */
    public static Bitmap get(final String key, final int thumbnailWidth) {
        Bitmap bitmap = null;

        final byte[] cachedImage = _get(key);
        if (cachedImage != null && cachedImage.length > 0) {
            // A positive width yields a shrunk bitmap through FileUtils; 0, the default from
            // get(key), decodes at full size.
            if (thumbnailWidth > 0) {
                bitmap = FileUtils.getShrunkBitmap(cachedImage, thumbnailWidth);
            } else {
                bitmap = BitmapFactory.decodeByteArray(cachedImage, 0, cachedImage.length);
            }
        }

        return bitmap;
    }

    /**
     * キャッシュを取得
     *
     * @param key キャッシュキー
     */
    public static byte[] _get(String key) {
        String lowerCaseKey = key.toLowerCase();
        InputStream is;
        DiskLruCache.Snapshot snapshot = null;
        // Returns an empty array, never null, on a miss or failure; get treats length 0 as a miss.
        byte[] response = new byte[0];
        try {
            snapshot = getInstance().get(lowerCaseKey);
            if (snapshot == null) return response;
            is = snapshot.getInputStream(0);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
            ObjectInputStream objectInputStream = new ObjectInputStream(bufferedInputStream);
            Object obj = objectInputStream.readObject();

            // Assumes the stored object is the byte array written by put.
            response = (byte[]) obj;
            snapshot.close();
        } catch (IOException | ClassNotFoundException | NullPointerException e) {
            Timber.w(e);
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return response;
    }

    /**
     * キャッシュ有無確認
     */
    public static boolean hasCache(String key) {

        String lowerCaseKey = key.toLowerCase();
        DiskLruCache.Snapshot snapshot;
        try {
            snapshot = getInstance().get(lowerCaseKey);
        } catch (IOException | NullPointerException e) {
            return false;
        }
        if (snapshot != null) {
            // Closed at once, since only the entry's existence matters.
            snapshot.close();
        }
        return snapshot != null;
    }

    /**
     * キャッシュを削除
     *
     * @param key キャッシュキー
     */
    public static void remove(String key) {
        String lowerCaseKey = key.toLowerCase();
        try {
            getInstance().remove(lowerCaseKey);
        } catch (IOException | NullPointerException e) {
            Timber.w(e);
        }
    }

    /**
     * キャッシュを削除
     */
    public static boolean clearAll() {
        try {
            // delete closes the cache and removes its files; getInstance then reopens an empty one
            // because isClosed is true.
            getInstance().delete();
            return true;
        } catch (IOException | NullPointerException e) {
            Timber.w(e);
            return false;
        }
    }

    /**
     * キャッシュディレクトリを取得
     *
     * @return 外部ストレージがマウント済みまたは取り外し可能な場合は外部キャッシュ、それ以外はプライベートストレージ
     */
    private static File getDiskCacheDir(Context ctx, String uniqueName) {
        final String cachePath;
        // External cache is used when storage is mounted or removable and the directory exists;
        // otherwise the app-private cache directory is used, with "DiskCache" as the subdirectory.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || isExternalStorageRemovable()) && getExternalCacheDir(ctx) != null) {
            cachePath = getExternalCacheDir(ctx).getPath();
        } else {
            cachePath = ctx.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    public static boolean isExternalStorageRemovable(){
        return Environment.isExternalStorageRemovable();
    }

    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }
}
