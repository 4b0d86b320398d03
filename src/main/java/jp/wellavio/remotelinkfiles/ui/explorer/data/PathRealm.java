/*
 * Realm-persisted record for one file or folder on a connected device, indexed by `id`, `landisk`
 * and `parent`, with links to media, download, tag and Exif records. A temporary URL is stored
 * with the live endpoint swapped for a placeholder and a timestamp. `getTempUrl` swaps the current
 * endpoint back in while the URL is fresh and clears it in a transaction once it expires. Bitmap
 * cache keys are derived from `landisk`, path, size and `mtime`, so a file whose size or time
 * changes gets new keys. `@Ignore` fields carry list-adapter state only.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.data;

import android.graphics.Bitmap;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.jp_wellavio_remotelinkfiles_ui_explorer_data_PathRealmRealmProxyInterface;

import java.util.Date;

import jp.wellavio.remotelinkfiles.ConnectingLandiskData;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.common.FileInfo;
import jp.wellavio.remotelinkfiles.utils.CacheUtils;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.TimeUtils;

import org.joda.time.DateTime;

import timber.log.Timber;

public class PathRealm extends RealmObject
        implements jp_wellavio_remotelinkfiles_ui_explorer_data_PathRealmRealmProxyInterface
{
    @Index public String id;
    @Index public long landisk;
    @Index public String parent;
    public String name;
    public boolean isDir; // folder or not
    public String strMtime;
    public Date mtime;
    public long size;

    public int valid;
    public String tempUrl;
    public Date tempUrlTime;
    public MediaInfoRealm media;
    public DownloadFileRealm download;
    public RealmList<TagRealm> tags;
    public ExifDataRealm pictureExif;

    @Ignore public boolean selected; //UI用.
    @Ignore public boolean isSection; //間に区切る用。adapter用。
    @Ignore public int sectionIndex;

    /**
     * Stored in place of the endpoint base, so a saved URL can be rebuilt against whichever
     * endpoint is connected when it is read.
     */
    private static final String TEMP_URL_PLACE_HOLDER = "TEMP_URL_PLACE_HOLDER:";


    /**
     * `parent` and `name` start empty, so `getPath` on a fresh object yields "" rather than text
     * containing "null"; `tags` starts as an empty list.
     */
    public PathRealm() {
        parent = ""; name = "";
        isDir = false; size = 0;
        valid = 0;
        tempUrl = ""; tempUrlTime = null;
        media = null; download = null;
        tags = new RealmList<>(); pictureExif = null;
        selected = false;
        isSection = false;
        sectionIndex = 0;
    }

    public PathRealm copy() {
        return RealmUtils.getPathCopied(this);
    }

    /**
     * Resolves the string resource through the application context, then builds the row like the
     * String overload.
     */
    public static PathRealm newSection(int resIdTitle) {
        return newSection(RLFApplication.getInstance().getApplicationContext().getString(resIdTitle));
    }
    /**
     * Builds an unmanaged divider row: the fixed id "section" and `isSection` tell it apart from
     * file rows, and the title is carried in `name`.
     */
    public static PathRealm newSection(String title) {
        PathRealm r = new PathRealm();
        r.id = "section";
        r.isSection = true;
        r.name = title;
        return r;
    }

    /**
     * No separator is inserted, so `parent` must already end with one: "/photos/" plus "a.jpg"
     * gives "/photos/a.jpg".
     */
    public String getPath() {
        return parent + name;
    }

    public String getTempUrl() {
        if (tempUrl == null || tempUrl.isEmpty() || tempUrlTime == null) return null;

        // Fresh while the stored time plus 24 hours minus 10 minutes is still ahead; a URL saved
        // at 09:00 is usable until 08:50 the next day.
        if (new DateTime(tempUrlTime).plusHours(24).minusMinutes(10).isAfterNow()) {
            ConnectingLandiskData c = StateUtils.getConnectingLandiskData();
            String baseUrl = c != null ? c.getEndPoint() : null;
            // Null when no device is connected or it has no endpoint; otherwise the placeholder is
            // replaced with the current endpoint.
            if (c == null || baseUrl == null) return null;
            return tempUrl.replace(TEMP_URL_PLACE_HOLDER, baseUrl);

        } else {
            // 期限切れの一時URLは破棄する
            RealmUtils.beginTransaction();
            tempUrl = "";
            tempUrlTime = null;
            RealmUtils.commitTransaction();

            return null;
        }
    }
    public void setTempUrl(String o) {
        // Without a connected endpoint nothing is stored. Otherwise every occurrence of the
        // endpoint base becomes the placeholder, and the time is stamped now to start the 24-hour
        // window.
        ConnectingLandiskData c = StateUtils.getConnectingLandiskData();
        String baseUrl = c != null ? c.getEndPoint() : null;
        if (baseUrl == null) return;
        try {
            RealmUtils.beginTransaction();
            tempUrl = o.replace(baseUrl, TEMP_URL_PLACE_HOLDER);
            tempUrlTime = DateTime.now().toDate();
            RealmUtils.commitTransaction();
        } catch (IllegalStateException e) {
            // An `IllegalStateException` from the transaction or the write is only logged.
            Timber.w(e);
        }
    }


    /**
     * Wraps the link change in a transaction, as writes to this object require here.
     */
    public void setExifData(ExifDataRealm e) {
        RealmUtils.beginTransaction();
        pictureExif = e;
        RealmUtils.commitTransaction();
    }

    public String getFileInfo(FileInfo fi) {
        // Size, path and update date come from this record. Every other kind is answered by the
        // Exif record, or null when there is none.
        switch (fi) {
            case FILE_SIZE:
                return FileUtils.getFileSizeTextDetail(size);
            case FILE_PATH:
                return getRelativePath();
            case FILE_DATE_UPDATE:
                // `mtime` is formatted with a Japanese-style year-month-day pattern followed by
                // hour and minute.
                return TimeUtils.convert2String(mtime, " yyyy年M月d日 H:mm");
        }
        if (pictureExif != null) {
            return pictureExif.getExifData(fi);
        }

        return null;
    }

    private String getRelativePath() {
        // The prefix stripped here has length 0, so both branches return the full path.
        if (getPath().length() > "".length()) {
            return getPath().substring("".length());
        } else {
            return getPath();
        }
    }

    //TODO 後で↑と↓まとめる。使わない方の関数消してCacheUtilsの関数をrealmのに変更。
    public byte[] getThumbCacheData() {
        // Raw bytes under the thumbnail key, unlike `getThumbCache`, which returns a `Bitmap`.
        return CacheUtils._get(makeKeyMm());
    }


    public Bitmap getThumbCache() {
        return getThumbCache(0);
    }
    /**
     * `leastWidth` is handed to `CacheUtils`; the no-argument overloads pass 0.
     */
    public Bitmap getThumbCache(int leastWidth) {
        return CacheUtils.get(makeKeyMm(), leastWidth);
    }

    public Bitmap getOriginalCache() {
        return getOriginalCache(0);
    }
    public Bitmap getOriginalCache(int leastWidth) {
        return CacheUtils.get(makeKey(), leastWidth);
    }

    public void putThumbCache(Bitmap b) {
        CacheUtils.put(makeKeyMm(), b);
    }

    public void putOriginalCache(Bitmap b) {
        CacheUtils.put(makeKey(), b);
    }

    public boolean hasThumbCache() {
        return CacheUtils.hasCache(makeKeyMm());
    }

    public boolean hasOriginalCache() {
        return CacheUtils.hasCache(makeKey());
    }

    /**
     * Drops both the thumbnail and the original entry for this file.
     */
    public void removeCache() {
        CacheUtils.remove(makeKeyMm());
        CacheUtils.remove(makeKey());
    }

    /**
     * Originals use suffix "ll" and thumbnails "mm", so the two never share a key.
     */
    private String makeKey() {
        return _makeKey(
                getPath(),
                size,
                mtime,
                landisk,
                "ll"
        );
    }
    private String makeKeyMm() {
        return _makeKey(
                getPath(),
                size,
                mtime,
                landisk,
                "mm"
        );
    }

    private String _makeKey(String path, long size, Date mtime, long landisk, String suffix) {
        // The two int hashes are added, not concatenated; the sum wraps on overflow and then
        // becomes text. Hashes 100 and 23 with suffix "mm" give "123mm". A null `mtime` enters the
        // second hash as "null".
        return (landisk + path).hashCode() + (String.valueOf(size) + mtime).hashCode() + suffix;
    }

    @Override
    public String toString() {
        return name;
    }


    /**
     * Builds the text by reading both caches through `getThumbCache` and `getOriginalCache`, so
     * each call does cache lookups.
     */
    public String toDebugString() {
        return    "id : " + id
                + "\nlandisk : " + landisk
                + "\n親フォルダ : " + parent
                + "\nファイル名 : " + name
                + "\nフォルダ？ : " + isDir
                + "\n更新日時 : " + mtime
                + "\n更新日時 : " + strMtime
                + "\nファイルサイズ : " + size
                + "\nサムネイルcache : " + (getThumbCache() != null ? "あり" : "なし")
                + "\nオリジナルcache : " + (getOriginalCache() == null ? "なし" : "あり")
                + "\nvalid : " + valid
                + "\ntempUrl : " + tempUrl
                + "\ntempUrlTime : " + tempUrlTime
                + "\nmedia : " + media
                + "\ndownload : " + download
                + "\ntags : " + tags
                + "\npictureExif : " + pictureExif
                ;
    }

    /*
     * getter -- setter
     */
    @Override
    public String realmGet$id() {
        // The proxy-interface accessors read and write the public fields directly, one pair per
        // persisted field; `@Ignore` fields have none.
        return id;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public long realmGet$landisk() {
        return landisk;
    }

    @Override
    public void realmSet$landisk(long landisk) {
        this.landisk = landisk;
    }

    @Override
    public String realmGet$parent() {
        return parent;
    }

    @Override
    public void realmSet$parent(String parent) {
        this.parent = parent;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public boolean realmGet$isDir() {
        return isDir;
    }

    @Override
    public void realmSet$isDir(boolean isDir) {
        this.isDir = isDir;
    }

    @Override
    public String realmGet$strMtime() {
        return strMtime;
    }

    @Override
    public void realmSet$strMtime(String strMtime) {
        this.strMtime = strMtime;
    }

    @Override
    public Date realmGet$mtime() {
        return mtime;
    }

    @Override
    public void realmSet$mtime(Date mtime) {
        this.mtime = mtime;
    }

    @Override
    public long realmGet$size() {
        return size;
    }

    @Override
    public void realmSet$size(long size) {
        this.size = size;
    }

    @Override
    public int realmGet$valid() {
        return valid;
    }

    @Override
    public void realmSet$valid(int valid) {
        this.valid = valid;
    }

    @Override
    public String realmGet$tempUrl() {
        return tempUrl;
    }

    @Override
    public void realmSet$tempUrl(String tempUrl) {
        this.tempUrl = tempUrl;
    }

    @Override
    public Date realmGet$tempUrlTime() {
        return tempUrlTime;
    }

    @Override
    public void realmSet$tempUrlTime(Date tempUrlTime) {
        this.tempUrlTime = tempUrlTime;
    }

    @Override
    public MediaInfoRealm realmGet$media() {
        return media;
    }

    @Override
    public void realmSet$media(MediaInfoRealm media) {
        this.media = media;
    }

    @Override
    public DownloadFileRealm realmGet$download() {
        return download;
    }

    @Override
    public void realmSet$download(DownloadFileRealm download) {
        this.download = download;
    }

    @Override
    public RealmList<TagRealm> realmGet$tags() {
        return tags;
    }

    @Override
    public void realmSet$tags(RealmList<TagRealm> tags) {
        this.tags = tags;
    }

    @Override
    public ExifDataRealm realmGet$pictureExif() {
        return pictureExif;
    }

    /**
     * Unlike `setExifData`, this setter opens no transaction of its own.
     */
    @Override
    public void realmSet$pictureExif(ExifDataRealm pictureExif) {
        this.pictureExif = pictureExif;
    }
}
