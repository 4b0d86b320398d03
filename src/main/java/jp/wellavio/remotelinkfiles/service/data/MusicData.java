/*
 * A Parcelable pair of paths for one playlist track, sent to IMusicService.setPlayList: the remote
 * NAS path and a local download path, which setPlayListAndPlay leaves null when there is no usable
 * downloaded file.
 */
package jp.wellavio.remotelinkfiles.service.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicData implements Parcelable {
    private String nasPath;
    private String localPath;

    public MusicData(String nasPath, String localPath) {
        this.nasPath = nasPath;
        this.localPath = localPath;
    }

    public String getNasPath() {
        return nasPath;
    }

    public void setNasPath(String nasPath) {
        this.nasPath = nasPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: localPath, then nasPath. Changing
     * one order without the other would swap the two paths.
     */
    private MusicData(Parcel in) {
        localPath = in.readString();
        nasPath = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(localPath);
        parcel.writeString(nasPath);
    }

    /**
     * Android uses this static CREATOR to rebuild MusicData objects, and arrays of them, on the
     * receiving side.
     */
    public static final Parcelable.Creator<MusicData> CREATOR = new Parcelable.Creator<MusicData>() {
        @Override
        public MusicData createFromParcel(Parcel parcel) {
            return new MusicData(parcel);
        }

        @Override
        public MusicData[] newArray(int i) {
            return new MusicData[i];
        }
    };
}
