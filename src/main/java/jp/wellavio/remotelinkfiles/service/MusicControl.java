/*
 * Starts, binds and stops MusicService2 and forwards playlist and playback calls to it through the
 * IMusicService proxy that onServiceConnected stores in the service field. That field is null
 * until a connection arrives and again after a disconnect, so each forwarding call depends on
 * startService or bindService having completed first. The ServiceConnectedCallback passed to
 * startService or bindService fires once on the next connection and is then dropped. setReceiver
 * must be called before startService or bindService, because both register whatever receiver is
 * stored then. stopService asks the service to stop playback, unbinds, unregisters the receiver
 * and stops the service.
 */
package jp.wellavio.remotelinkfiles.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.service.data.MusicData;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ExistFolderException;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;

import timber.log.Timber;

public class MusicControl {

    private IMusicService service;
    private Context context;
    private MusicBroadcastReceiver receiver;

    /**
     * Shared by every bind and unbind call, so unbindService can detach whichever bind last
     * succeeded.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Timber.d("Service disconnected :" + name);
            // Clearing the proxy makes play and setPlayListAndPlay skip their remote calls until a
            // new connection arrives.
            service = null;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted.
            notificationManager.cancelAll();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Timber.d("Service connected :" + name);
            // Converts the raw binder into the IMusicService interface used by every forwarding
            // call.
            service = IMusicService.Stub.asInterface(binder);
            if (callback != null) {
                if (service == null) {
                    Timber.d("service null");
                }
                // The callback still runs when the proxy is null; only a log line marks that case.
                callback.onConnected();
                // Dropping the callback makes a later reconnection skip onConnected.
                callback = null;
            }
        }
    };
    /**
     * Set by startService and bindService and cleared after the first connection or by
     * unbindService.
     */
    private ServiceConnectedCallback callback;

    public interface ServiceConnectedCallback {
        void onConnected();
    }

    public MusicControl(Context context) {
        this.context = context;
    }

    public void setReceiver(MusicBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public void releaseReceiver() {
        context.unregisterReceiver(receiver);
    }

    /**
     * サービスを開始してコントロールクラスにサービスをバインドします。
     * 既に稼働中の場合はバインドのみ行います。
     *
     * @param callback
     */
    public void startService(ServiceConnectedCallback callback) {
        Timber.d("startService");
        this.callback = callback;

        // If the service is already running, it is only bound, and bindService stores the same
        // callback again.
        if (isServiceWorking(context)) {
            bindService(callback);
        } else {
            Intent intent = new Intent(context, MusicService2.class);
            intent.setAction("STARTFORGROUND");
            // Starting the service before binding keeps it running after unbindService, until
            // stopService or releaseService stops it.
            context.startService(intent);
            context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            setRegisterReceiver();
        }

    }

    public boolean bindService(ServiceConnectedCallback callback) {
        this.callback = callback;

        // Returns false without binding or registering the receiver, so callers can fall back to
        // startService.
        if (!isServiceWorking(context)) {
            return false;
        }

        Intent intent = new Intent(context, MusicService2.class);
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        setRegisterReceiver();

        return true;
    }

    /**
     * Listens for the play, play-end and update actions on the receiver given to setReceiver.
     */
    public void setRegisterReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.wellavio.remotelinkfiles.ACTION_PLAY_MUSIC");
        filter.addAction("jp.wellavio.remotelinkfiles.ACTION_PLAY_END");
        filter.addAction("jp.wellavio.remotelinkfiles.ACTION_UPDATE");
        Timber.d("addAction");
        // setReceiver must have been called first. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from within this app.
        // (ContextCompat.registerReceiver needs androidx.core 1.9, whose resources the build's aapt can't link)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * サービスを切り離します。
     */
    public void unbindService() {
        // The platform throws IllegalArgumentException when the connection isn't bound or the
        // receiver isn't registered; here that exception is swallowed.
        try {
            callback = null;

            context.unbindService(mConnection);
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (IllegalArgumentException e) {
            // ignore
        }
    }

    public void stopServiceForService() {
        stopService(true);
    }

    /**
     * サービスを停止します。
     */
    public void stopService() {
        stopService(false);
    }

    /**
     * fromService true skips the remote stop() call, and the rest of the teardown runs in both
     * cases.
     */
    private void stopService(boolean fromService) {
        Timber.d("stopService");
        //サービス停止
        try {
            if (!fromService && service != null) {
                service.stop();
            }

            unbindService();
            // Cleared even when unbindService threw before it could clear the receiver itself.
            receiver = null;

        } catch (RemoteException | NullPointerException e) {
            Timber.w(e);
        }

        try {
            // Uses the application context, so the stop request doesn't depend on the context this
            // control was built with.
            Intent intent = new Intent(RLFApplication.getInstance().getApplicationContext(), MusicService2.class);
            RLFApplication.getInstance().getApplicationContext().stopService(intent);
        } catch (IllegalArgumentException e) {
            Timber.w(e);
        }
        // Called only for its "service alive" or "service dead" log line; the result is ignored.
        isServiceWorking(context);
    }

    /**
     * 再生リストを作成し、再生を開始します。
     *
     * @param realmFiles
     * @param position
     * @throws ExistFolderException
     */
    public void setPlayListAndPlay(List<PathRealm> realmFiles, int position, boolean removeDuplicateFileName) throws ExistFolderException {
        // Local download paths are built by joining this directory with each entry's relative
        // path.
        String downloadDirPath = PrefUtils.loadDownloadPath(RLFApplication.getInstance().getApplicationContext());
        List<MusicData> list = new ArrayList<>();

        List<String> nameList = new ArrayList<>();

        // listPos counts the entries added so far, so position can be remapped from an index in
        // realmFiles to an index in the built list.
        int listPos = 0;

        for (int i = 0; i < realmFiles.size(); i++) {
            PathRealm pathRealm = realmFiles.get(i);

            // With names A, B, A, C and position 2: A goes to slot 0 and B to slot 1. The second A
            // is skipped, and position becomes indexOf(A) = 0. C goes to slot 2, so the service
            // gets [A, B, C] with position 0.
            if (removeDuplicateFileName) {
                //重複する曲をいい感じに合わせる
                if (pathRealm == null || nameList.contains(pathRealm.realmGet$name())) {
                    if (position == i && pathRealm != null) {
                        // nameList gains a name exactly when list gains an entry, so an index in
                        // nameList is the same index in list.
                        int index = nameList.indexOf(pathRealm.realmGet$name());
                        if (index >= 0) {
                            position = index;
                        }
                    }
                    continue;
                }
                nameList.add(realmFiles.get(i).realmGet$name());
            }

            String downloadPath = null;
            if (realmFiles.get(i).realmGet$download() != null && realmFiles.get(i).realmGet$download().realmGet$relativePath() != null) {
                downloadPath = downloadDirPath + realmFiles.get(i).realmGet$download().realmGet$relativePath();
                // File.length() returns 0 for a missing file, so a missing or empty download falls
                // back to null and the service gets only the NAS path.
                if (new File(downloadPath).length() == 0) {
                    downloadPath = null;
                }
            }

            MusicData musicData = new MusicData(pathRealm.getPath(), downloadPath);

            list.add(musicData);

            // Remaps the requested index to the entry's slot in the list sent to the service.
            if (position == i) {
                position = listPos;
            }
            listPos++;
        }

        // Without a connection the playlist isn't sent, and the play call below is then a no-op
        // too.
        if (service != null) {
            try {
                service.setPlayList(list.toArray(new MusicData[0]), position);
            } catch (RemoteException e) {
                Timber.w(e);
            }
        }

        //再生開始
        play(position);
    }

    /**
     * 再生リストの指定位置の曲を再生します。
     *
     * @param position
     */
    public void play(int position) {
        // Does nothing until the service is connected; a RemoteException is only logged.
        if (service != null) {
            try {
                service.play(position);
            } catch (RemoteException e) {
                Timber.w(e);
            }
        }
    }

    public String getCurrentFilePath() {
        String pathStr = null;
        try {
            pathStr = service.getCurrentFilePath();
        } catch (RemoteException e) {
            Timber.w(e);
        }
        return pathStr;
    }


    public String getCurrentDir() {
        String pathStr = null;
        try {
            pathStr = service.getCurrentDir();
        } catch (RemoteException e) {
            Timber.w(e);
        }
        return pathStr;
    }

    public IMusicService getService() {
        return service;
    }

    public void releaseService() {
        try {
            Intent intent = new Intent(RLFApplication.getInstance().getApplicationContext(), MusicService2.class);
            RLFApplication.getInstance().getApplicationContext().stopService(intent);
        } catch (IllegalArgumentException e) {
            Timber.w(e);
        }
    }

    /**
     * Scans the running services for MusicService2 under this package by comparing both class name
     * and package name.
     */
    public static boolean isServiceWorking(Context context) {
        // アクティビティマネージャー
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //起動しているすべてのサービスを取得して、同じ名前のサービスが稼働中か確認
        for (ActivityManager.RunningServiceInfo service
                : manager.getRunningServices(Integer.MAX_VALUE)) {
            //パッケージ名とクラス名を切り分けて確認
            if (MusicService2.class.getName().equals(service.service.getClassName()) && "jp.wellavio.remotelinkfiles".contentEquals(service.service.getPackageName())) {
                Timber.d("service alive");
                return true;
            }
        }
        Timber.d("service dead");
        return false;
    }
}
