package jp.wellavio.remotelinkfiles.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * ファイル関連のユーティリティ
 * Kinds of file by extension: 1 picture, 2 music, 3 music the app plays itself, 4 video.
 */
public class FileUtils {

    private static final String[] EXT_IMAGE = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"};
    private static final String[] EXT_MUSIC = {"mp3", "m4a", "aac", "wav", "flac", "ogg", "wma", "aif", "aiff"};
    private static final String[] EXT_PLAYABLE_MUSIC = {"mp3", "m4a", "aac", "wav", "flac", "ogg"};
    private static final String[] EXT_VIDEO = {"mp4", "m4v", "mov", "3gp", "mkv", "webm", "ts", "m2ts", "avi"};
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    public static String[] getExtList(int kind) {
        switch (kind) {
            case 1:
                return EXT_IMAGE;
            case 2:
                return EXT_MUSIC;
            case 3:
                return EXT_PLAYABLE_MUSIC;
            case 4:
                return EXT_VIDEO;
            default:
                return new String[0];
        }
    }

    /** Whether the name has an extension of the kind (see getExtList). */
    public static boolean isSpecifiedExt(String name, int kind) {
        String ext = getExtension(name);
        for (String e : getExtList(kind)) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the name is a picture, music or video. */
    public static boolean isSpecifiedExt(String name) {
        return isSpecifiedExt(name, 1) || isSpecifiedExt(name, 2) || isSpecifiedExt(name, 4);
    }

    private static String getExtension(String name) {
        if (name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /** The last part of a path or URL. */
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static String getMimeType(String fileName) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(fileName));
        return mime != null ? mime : "application/octet-stream";
    }

    /** e.g. 1.5 MB */
    public static String getFileSizeText(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + " " + units[0] : String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    /** e.g. 1.5 MB (1,572,864 bytes) */
    public static String getFileSizeTextDetail(long size) {
        return String.format(Locale.getDefault(), "%s (%,d bytes)", getFileSizeText(size), size);
    }

    /** The bitmap scaled to fit within length × length, keeping its shape. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int length) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) length / bitmap.getWidth(), (float) length / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The picture decoded at about width pixels wide (read subsampled, then scaled). */
    public static Bitmap getShrunkBitmap(byte[] data, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options.outWidth, width);
        options.inJustDecodeBounds = false;
        return shrink(BitmapFactory.decodeByteArray(data, 0, data.length, options), width);
    }

    public static Bitmap getShrunkBitmap(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, width);
        options.inJustDecodeBounds = false;
        return shrink(BitmapFactory.decodeFile(path, options), width);
    }

    private static int sampleSize(int outWidth, int width) {
        int sample = 1;
        while (width > 0 && outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap shrink(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() <= width) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** Tells the media store of a file that was written. */
    public static void execMediaScan(Context context, String path, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, null);
    }

    public static void execMediaScan(Context context, Uri uri, String mimeType) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            execMediaScan(context, uri.getPath(), mimeType);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
    }

    /** The file path behind a file: or media content: URI, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    /** The share intent aimed at Instagram, or null when it isn't installed. */
    public static Intent getIntentToInstagram(Context context, Intent intent) {
        try {
            context.getPackageManager().getPackageInfo(INSTAGRAM_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return intent.setPackage(INSTAGRAM_PACKAGE);
    }
}
