package jp.wellavio.remotelinkfiles.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import jp.wellavio.remotelinkfiles.service.data.MusicData;

/**
 * MusicService2's binder interface, in the shape the AIDL compiler gives IMusicService.aidl. The
 * service runs in the app's own process, so asInterface hands back the service's Stub itself; there
 * is no cross-process proxy.
 */
public interface IMusicService extends IInterface {

    void play(int position) throws RemoteException;

    void stop() throws RemoteException;

    /** Toggles between playing and paused. */
    void pause() throws RemoteException;

    void seek(int positionMs) throws RemoteException;

    void ff() throws RemoteException;

    void rew() throws RemoteException;

    int getCurrentPlayerPosition() throws RemoteException;

    int getDuration() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void setRepeatSetting(int status) throws RemoteException;

    int getRepeatSetting() throws RemoteException;

    void setPlayList(MusicData[] list, int position) throws RemoteException;

    MusicData[] getPlayList() throws RemoteException;

    int getPositionInPlayList() throws RemoteException;

    void setShuffle(boolean shuffle) throws RemoteException;

    boolean isShuffle() throws RemoteException;

    String getCurrentFilePath() throws RemoteException;

    String getCurrentDir() throws RemoteException;

    boolean isBuffering() throws RemoteException;

    abstract class Stub extends Binder implements IMusicService {
        private static final String DESCRIPTOR = "jp.wellavio.remotelinkfiles.service.IMusicService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service's interface behind a binder from onServiceConnected; null for a null binder or
         * one that is not this interface's.
         */
        public static IMusicService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IMusicService ? (IMusicService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
