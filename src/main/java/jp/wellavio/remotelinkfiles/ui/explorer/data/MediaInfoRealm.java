/*
 * Stores one media item's tags and cover art as a Realm object keyed by id, and decodes the art
 * into a Bitmap on request. Persisted fields are reached through realmGet$/realmSet$ accessors.
 * isBuffering and isPlaying are marked @Ignore and live only on the Java instance. copy hands the
 * work to RealmUtils.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.jp_wellavio_remotelinkfiles_ui_explorer_data_MediaInfoRealmRealmProxyInterface;

import jp.wellavio.remotelinkfiles.utils.FileUtils;

public class MediaInfoRealm extends RealmObject
        implements jp_wellavio_remotelinkfiles_ui_explorer_data_MediaInfoRealmRealmProxyInterface {

    /**
     * Primary key of the stored record, so each stored MediaInfoRealm needs a distinct id; mediaId
     * is a separate, non-key field.
     */
    @PrimaryKey
    public String id;

    public String mediaId;
    public String title;
    public String album;
    public String artist;
    public String genre;
    /**
     * Encoded image bytes for the cover; hasThumb and getJacketBitmap treat both null and a
     * zero-length array as no thumbnail.
     */
    public byte[] art;
    /**
     * Boxed so an unknown duration or track count can stay null.
     */
    public Long duration;
    public Long numTracks;
    public Long trackNumber;

    /**
     * A primitive, so it reads 0 until set.
     */
    public long landisk;

    /**
     * Not persisted: playback state lives only on this Java instance and is not shared between
     * instances of the same record.
     */
    @Ignore
    public boolean isBuffering;
    @Ignore
    public boolean isPlaying;

    @SuppressWarnings("WeakerAccess")
    public MediaInfoRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        isBuffering = false;
        isPlaying = false;
    }

    public MediaInfoRealm copy() {
        // Returns whatever RealmUtils.getMediaInfoCopied builds from this instance.
        return RealmUtils.getMediaInfoCopied(this);
    }

    @Override
    public String toString() {
        // Reports the cover art only as present or absent, based on a null check, rather than
        // printing its bytes.
        return "title:" + realmGet$title() + ", album:" + realmGet$album() + ", artist:" + realmGet$artist() +
                ", thumb:" + (realmGet$art() != null ? "あり" : "なし");
    }

    public boolean hasThumb() {
        return !(realmGet$art() == null || realmGet$art().length <= 0);
    }

    public Bitmap getJacketBitmap() {
        return getJacketBitmap(0);
    }

    public Bitmap getJacketBitmap(int resizePx) {
        if (realmGet$art() == null || realmGet$art().length == 0) {
            return null;
        }
        // A positive resizePx hands the bytes to FileUtils.getShrunkBitmap, while 0 or a negative
        // value decodes at full size. BitmapFactory.decodeByteArray returns null for bytes it
        // cannot decode.
        if (resizePx > 0) {
            return FileUtils.getShrunkBitmap(realmGet$art(), resizePx);
        }
        return BitmapFactory.decodeByteArray(realmGet$art(), 0, realmGet$art().length);
    }

    /*
     * getter -- setter
     */
    @Override
    public String realmGet$id() {
        // Accessor pair for the Realm proxy interface; hasThumb and getJacketBitmap read art
        // through realmGet$art so that a proxy's overrides apply.
        return id;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public String realmGet$mediaId() {
        return mediaId;
    }

    @Override
    public void realmSet$mediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public String realmGet$album() {
        return album;
    }

    @Override
    public void realmSet$album(String album) {
        this.album = album;
    }

    @Override
    public String realmGet$artist() {
        return artist;
    }

    @Override
    public void realmSet$artist(String artist) {
        this.artist = artist;
    }

    @Override
    public String realmGet$genre() {
        return genre;
    }

    @Override
    public void realmSet$genre(String genre) {
        this.genre = genre;
    }

    @Override
    public byte[] realmGet$art() {
        return art;
    }

    @Override
    public void realmSet$art(byte[] art) {
        this.art = art;
    }

    @Override
    public Long realmGet$duration() {
        return duration;
    }

    @Override
    public void realmSet$duration(Long duration) {
        this.duration = duration;
    }

    @Override
    public Long realmGet$numTracks() {
        return numTracks;
    }

    @Override
    public void realmSet$numTracks(Long numTracks) {
        this.numTracks = numTracks;
    }

    @Override
    public Long realmGet$trackNumber() {
        return trackNumber;
    }

    @Override
    public void realmSet$trackNumber(Long trackNumber) {
        this.trackNumber = trackNumber;
    }

    @Override
    public long realmGet$landisk() {
        return landisk;
    }

    @Override
    public void realmSet$landisk(long landisk) {
        this.landisk = landisk;
    }
}
