/*
 * Reads single values from content URIs: display name, size, MIME type, modification time and the
 * audio file path. Each lookup queries the resolver with a small projection, reads only the first
 * row and closes the cursor. A null or empty cursor yields null for strings and 0 for the time,
 * which getDateModified turns into null.
 */
package jp.wellavio.remotelinkfiles.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.Date;

import timber.log.Timber;

public class ContentProviderUtils {

    public static String getFileName(Context context, Uri uri) {
        String columnName = "_display_name";
        String[] projection = {columnName};
        return getCursorValue(context, uri, projection);
    }

    public static String getFileSize(Context context, Uri uri) {
        // Size is returned as the column's string form, not parsed.
        String columnName = "_size";
        String[] projection = {columnName};
        return getCursorValue(context, uri, projection);
    }

    public static String getMimeType(Context context, Uri uri) {
        String columnName = "mime_type";
        String[] projection = {columnName};
        String mimeType = null;
        try {
            mimeType = getCursorValue(context, uri, projection);
        } catch (IllegalStateException e) {
            Timber.w(e);
        }
        return mimeType;
    }

    public static Date getDateModified(Context context, Uri uri) {
        String columnName = "date_modified";
        // The same column appears five times; getCursorInt reads each index in turn and stops at
        // the first positive value.
        String[] projection = {
                columnName,
                columnName,
                columnName,
                columnName,
                columnName,
        };
        try {
            long time = getCursorInt(context, uri, projection);
            Timber.d("timeSec:"+time);
            if (time > 0) {
                // The column holds seconds while Date takes milliseconds, so 60 becomes 60000;
                // zero or negative values return null.
                time = time * 1000;
                return new Date(time);
            }
        } catch (IllegalStateException e) {
            Timber.w(e);
        }

        return null;
    }

    public static String getAudioData(Context context, Uri uri){
        String retorno = null;
        try {
            // A document id such as "audio:42" splits on ':' and its last part "42" is matched
            // against _ID in the external audio table. Non-document URIs throw
            // IllegalArgumentException and fall through to the direct query.
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String id = split[split.length - 1];
            String[] projection = { MediaStore.Audio.Media.DATA };
            String selection = MediaStore.Audio.Media._ID + "=?";

            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[] { id }, null);

            if (cursor == null) {
                return null;
            }
            // An empty result is not checked here; getString then throws
            // CursorIndexOutOfBoundsException, which is caught and falls through to the direct
            // query.
            cursor.moveToFirst();
            try {
                retorno = cursor.getString(0);
                cursor.close();
                return retorno;
            } catch (CursorIndexOutOfBoundsException e) {
                Timber.w(e);
                cursor.close();
            }

        } catch (IllegalArgumentException e) {
            Timber.w(e);
        }

        // Fallback that asks the given URI itself for the DATA column.
        String[] projection = { MediaStore.Audio.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            retorno = cursor.getString(0);
        }

        cursor.close();
        return retorno;
    }

    private static String getCursorValue(Context context, Uri uri, String[] projection) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        String value = cursor.getString(0);
        cursor.close();

        return value;
    }

    private static int getCursorInt(Context context, Uri uri, String[] projection) {
        // Returns the first positive column value or, if none is positive, the last one read; 0
        // for a null or empty cursor.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor == null) {
            return 0;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return 0;
        }
        int time = 0;
        for (int i = 0; i < projection.length; i++) {
            time = cursor.getInt(i);
            Timber.d("time : " + time);
            if (time > 0) break;
        }
        cursor.close();
        return time;
    }
}
