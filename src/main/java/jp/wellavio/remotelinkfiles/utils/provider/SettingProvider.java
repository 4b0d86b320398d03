/*
 * Exposes saved login entries (pin, name, user, password) through a read-only content provider,
 * and only to calling apps whose signing certificate matches a built-in SHA-256 whitelist. query
 * first resolves the caller's package and checks it, then matches the URI. The collection path
 * returns every entry with a non-empty pin, and the path with a numeric last segment returns the
 * entries whose pin ends with that segment. The whitelist is built on first use and kept in a
 * static field; insert, update, delete and getType always throw.
 */
package jp.wellavio.remotelinkfiles.utils.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;

public class SettingProvider extends ContentProvider {

    public static final String AUTHORITY = "jp.wellavio.remotelinkfiles.utils.provider";
    // MIMEタイプ
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jp.iodata.contenttype";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.jp.iodata.contenttype";
    private static final String TAG = "SettingProvider";

    private static final int LANDISK = 1;
    private static final int LANDISK_ID = 2;
    private static final UriMatcher matcher;

    public interface Setting {
        String PATH = "setting";
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    }

    static {
        // setting maps to the full list and setting/# to the filtered list; # matches only a
        // numeric last segment, so setting/abc falls to the default branch and throws.
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, "setting", LANDISK);
        matcher.addURI(AUTHORITY, "setting/#", LANDISK_ID);
    }

    private static PkgCertWhitelists sWhitelists = null;
    private static void buildWhitelists(Context ctx){
        sWhitelists = new PkgCertWhitelists();

        // 無印版
        sWhitelists.add("jp.wellavio.cdrecomusic", "1562BCA6E20452EFE9C839BDFB94F33129EC3B7554507D4D50FE5F876F069FE5");

        // .ORG版
        sWhitelists.add("jp.wellavio.cdrecomusic.org", "DAE60524FB04D0E5FAE19B716C4A2859A39C5C2E97C8A4410BB7E74310F3B678");
    }

    /**
     * Being static synchronized, the lazy null check and build run under the class lock, so
     * concurrent calls build the whitelist only once.
     */
    private static synchronized boolean checkPartner(Context ctx, String pkg, String suffix) {
        if(sWhitelists == null){
            buildWhitelists(ctx);
        }
        return sWhitelists.test(ctx, pkg, suffix);
    }

    private String getCallingPackage(Context cxt) {
        String pkg = super.getCallingPackage();
        Log.i(TAG, "call pkg=" + pkg);
        return pkg;
    }

    private Cursor getSettingPreference(String lastId) {
        ArrayList loginItemDataArrayList = PrefUtils.loadLoginList(getContext());

        MatrixCursor mc = new MatrixCursor(new String[] {
                "pin", "name", "user", "passwd"
        });

        Log.i(TAG, "list.size()=" + loginItemDataArrayList.size());

        for (int i = 0 ; i < loginItemDataArrayList.size() ; ++i) {

            if (((LoginItemData) loginItemDataArrayList.get(i)).getPincode().isEmpty()) {
                continue;
            }

            // A non-empty lastId keeps only pins ending with it, e.g. pin 4321 matches setting/21
            // but not setting/43; an empty lastId keeps every entry with a pin.
            if (!lastId.isEmpty() && !((LoginItemData) loginItemDataArrayList.get(i)).getPincode().endsWith(lastId)) {
                continue;
            }

            Log.i(TAG, "name=" + ((LoginItemData) loginItemDataArrayList.get(i)).getName());

            // Values are added in the column order declared for the MatrixCursor; the password is
            // read with the provider's context.
            mc.addRow(new String[] {
                    ((LoginItemData) loginItemDataArrayList.get(i)).getPincode(),
                    ((LoginItemData) loginItemDataArrayList.get(i)).getName(),
                    ((LoginItemData) loginItemDataArrayList.get(i)).getUser(),
                    ((LoginItemData) loginItemDataArrayList.get(i)).getPassword(getContext())
            });
        }

        return mc;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String sortOrder) {

        String pk = getCallingPackage(getContext());

        // The partner check runs before URI matching, so a caller that is not whitelisted gets
        // SecurityException even for an invalid URI. The second check looks up the caller's name
        // plus .org while still verifying the caller's own certificate.
        if(!checkPartner(getContext(), pk, "") && !checkPartner(getContext(), pk, ".org")){
            throw new SecurityException("The use source app is not a partner app.");
        }

        int uriType = matcher.match(uri);
        Cursor c;

        switch (uriType) {
            case LANDISK:
                c = getSettingPreference("");
                break;
            case LANDISK_ID:
                c = getSettingPreference(uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Invalid URI：" + uri);
        }

        return c;
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

}
