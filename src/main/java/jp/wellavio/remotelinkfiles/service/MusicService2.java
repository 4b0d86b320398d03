/*
 * Runs music playback as a bound and started Android service: clients control it through the
 * IMusicService binder, and notification buttons reach it as actions in onStartCommand. A track
 * plays from its local copy when that file exists; otherwise a stream URL is fetched through
 * RapsObservable and handed to a lazily created MusicPlayerManager. Title, artist and jacket data
 * come from the Realm cache when present, else from the file's tags, and they are written back to
 * the cache and shown in a media-style notification. Shared state is musicList (play order, maybe
 * shuffled), defaultMusicList (caller's order), position (an index into musicList) and the repeat
 * and shuffle settings, so setPlayList must run before play, next or previous. Track end and
 * player errors advance the list through onCompletion or nextSong, while headset unplug, Bluetooth
 * disconnect and an incoming call pause playback.
 */
package jp.wellavio.remotelinkfiles.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.service.data.MusicData;
import jp.wellavio.remotelinkfiles.ui.explorer.LandiskExplorerActivity;
import jp.wellavio.remotelinkfiles.ui.explorer.data.MediaInfoRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ExoPlayer.MusicPlayerManager;
import jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ExoPlayer.PlayerCallback;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class MusicService2 extends Service implements PlayerCallback {


    /**
     * Repeat modes read by onCompletion: no-repeat stops after the last entry, repeat-all wraps to
     * index 0, and repeat-one replays the current entry.
     */
    public static final int STATUS_NOREPEAT_ALL  = 0x00;
    public static final int STATUS_REPEAT_ALL    = 0x01;
    public static final int STATUS_REPEAT_ONE    = 0x02;

    /**
     * Action that makes onStartCommand promote the service to the foreground with the playback
     * notification.
     */
    public static final String ACTION_STARTFORGROUND = "STARTFORGROUND";

    /**
     * Extra set to true on the intent that opens the explorer activity when the notification is
     * tapped.
     */
    public static final String KEY_CALL_BY_NOTIFICATION="NOTIFICATION";

    /**
     * Actions carried by the notification's service PendingIntents and dispatched in
     * onStartCommand.
     */
    private static final String ACTION_PREV = "PREV";
    private static final String ACTION_NEXT = "NEXT";
    private static final String ACTION_PLAY = "PLAY";
    private static final String ACTION_DELETE = "DELETE";
    /**
     * The one notification id used by startForeground, notify and cancel, so each call acts on the
     * same notification.
     */
    private static final int ID = 0x2cb5;

    /**
     * Caller's order, left untouched by shuffling; play() indexes into it, and turning shuffle off
     * restores musicList from it.
     */
    private MusicData[] defaultMusicList;
    /**
     * Current play order, either a copy of defaultMusicList or a shuffled version of it; position
     * always indexes this array.
     */
    private MusicData[] musicList;

    private int position ;

    private boolean isShuffle = false;
    /**
     * Set by playSong when a track is to be played, cleared once startMusic has started the player
     * or the first URL request fails.
     */
    private boolean isBuffering =false;
    private int repeatStatus = STATUS_NOREPEAT_ALL;

    /**
     * Once the binder's stop sets this, startMusic refuses every later track, including prefetches
     * and requests still in flight.
     */
    public boolean stopFlag = false;

    /**
     * Null when onCreate could not build it; remote tracks then cannot play and playSong stops the
     * player instead.
     */
    private RapsRequest request;

    public MusicService2() {
    }

    /**
     * Created on first use by startMusic and set back to null by stopPlayer, so every caller
     * checks it for null.
     */
    private MusicPlayerManager manager;

    private final IMusicService.Stub binder = new IMusicService.Stub() {
        @Override
        public void play(int status) throws RemoteException {
            // status is an index into defaultMusicList. In shuffle mode the matching entry is
            // found in musicList by path, and setShuffle(true) reshuffles with that entry at index
            // 0. Example: default [A,B,C], musicList [C,A,B], play(1) finds B at 2, swaps it to
            // the front, and position becomes 0.
            Timber.d("play  pos: " + status);
           String path = defaultMusicList[status].getNasPath();
            if(isShuffle) {
                int pos = 0;
                for (MusicData m : musicList) {
                    if (m.getNasPath().contentEquals(path)) {
                        break;
                    }
                    pos += 1;
                }
                position=pos;
                //強制的にシャッフルして現在の曲をシャッフルの最初に持ってくるためsetShuffleを呼ぶ
                setShuffle(true);
            }else{
                // Without shuffle both lists share one order, so the caller's index is used as it
                // is.
                position=status;
            }
            // An index past the end of musicList plays nothing.
            if (musicList.length > position){
                playSong(musicList[position]);
            }
        }

        @Override
        public void stop() throws RemoteException {
            // Raised first so any track that is still loading cannot start once the player is
            // stopped.
            stopFlag=true;
            stopPlayer();
            stopForeground(true);
            sendEndBroadCast();
        }


        @Override
        public void pause() throws RemoteException {
            Timber.d("pause");
            // Toggles: pauses if the player is playing, resumes it otherwise.
            playAndPause();
        }

        @Override
        public void seek(int pos) throws RemoteException {
            if (manager != null) {
                manager.seek(pos);
            }
        }

        @Override
        public void ff() throws RemoteException {
            // true makes the skip wrap from the last entry back to the first.
            nextSong(true);

        }

        @Override
        public void rew() throws RemoteException {
            Timber.d("rew");
            // Restarts the current track or steps back one entry; see prevSong.
            prevSong();
        }

        @Override
        public int getCurrentPlayerPosition() throws RemoteException {
            if (manager != null) {
                // The player's long position is narrowed to int; 0 is returned while no player
                // exists.
                return (int) manager.getCurrentPosition();
            }
            return 0;
        }

        @Override
        public int getDuration() throws RemoteException {
            if (manager != null) {
                return (int) manager.getDuration();
            }
            return 0;
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            if (manager != null) {
                return manager.isPlaying();
            }
            return false;
        }

        @Override
        public void setRepeatSetting(int status) throws RemoteException {
            // Stored without a range check; a value other than the three STATUS constants makes
            // onCompletion do nothing.
            repeatStatus = status;
        }

        @Override
        public int getRepeatSetting() throws RemoteException {
            return repeatStatus;
        }


        @Override
        public void setPlayList(MusicData[] list, int pos) throws RemoteException {
            // musicList keeps the given array while defaultMusicList gets a clone, so shuffling
            // reorders only musicList.
            musicList = list;
            defaultMusicList = list.clone();
            if (isShuffle) {
                // With shuffle already on, the new list is shuffled at once around entry pos,
                // which leaves position at 0.
                shuffle(pos);
            }
        }

        @Override
        public MusicData[] getPlayList() throws RemoteException {
            // Returns the unshuffled order, so an index a client takes from this list is the one
            // play() expects.
            return defaultMusicList;
        }

        @Override
        public int getPositionInPlayList() throws RemoteException {
            return position;
        }

        @Override
        public void setShuffle(boolean l) throws RemoteException {
            isShuffle = l;
            if(!isShuffle){
                //シャッフル解除時はリスト順に戻す
                MusicData target = musicList[position];
                int pos = 0;
                for(MusicData m :defaultMusicList){
                    if(target.getNasPath().contentEquals(m.getNasPath())){
                        position=pos;
                        break;
                    }
                    pos++;
                }

                // A clone, so a later shuffle cannot reorder defaultMusicList.
                musicList = defaultMusicList.clone();
            }else {
                // Reshuffles with the current song moved to index 0.
                shuffle(position);
            }
        }

        @Override
        public boolean isShuffle() throws RemoteException {
            return isShuffle;
        }

        @Override
        public String getCurrentFilePath() throws RemoteException {
            if(musicList != null) {
                // Relies on position being a valid index into musicList.
                return musicList[position].getNasPath();
            }
            return null;
        }

        @Override
        public String getCurrentDir() throws RemoteException {
            String currentPath = getCurrentFilePath();
            String currentDir = null;
            if(currentPath != null && currentPath.contains("/")){
                // Example: "/music/album/song.mp3" gives "/music/album/"; a path without a slash
                // gives null.
                currentDir = currentPath.substring(0,currentPath.lastIndexOf("/")) + "/";
            }
            return currentDir;
        }

        @Override
        public boolean isBuffering() throws RemoteException {
            return isBuffering;
        }


    };


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The request client needs the connected endpoint; if that data is missing, the
            // NullPointerException is caught below and request stays null.
            request = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(),
                    StateUtils.getConnectingLandiskData().getEndPoint());
            registerReceiver(headsetBroadcastReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            // This broadcast only serves to attach the PhoneStateListener; see
            // phoneBroadcastReceiver.
            registerReceiver(phoneBroadcastReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

            IntentFilter filter = new IntentFilter();
            // Both actions go to one receiver, which reads only EXTRA_CONNECTION_STATE.
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothBroadcastReceiver, filter);
        } catch (NullPointerException|IllegalArgumentException e) {
            Timber.w(e);
            request = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Every client gets the same binder instance.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("onStartCommand");
        // With no intent there is no action to handle, so playback is shut down.
        if(intent == null){
            stopPlayer();
            return START_NOT_STICKY ;
        }

        Timber.d("onStartCommand " + intent.getAction());
        switch (intent.getAction()){
            case ACTION_PLAY://再生・停止
                playAndPause();
                break;
            case ACTION_NEXT://次の曲
                nextSong(true);
                break;
            case ACTION_PREV://前の曲
                prevSong();
                break;
            case ACTION_DELETE:
                stopPlayer();
                break;
            case ACTION_STARTFORGROUND:
                // Clients send this once playback begins so the service runs in the foreground
                // with the media notification.
                startNotification();
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }
    /**
     * From API 34 the foreground service type has to be passed, so the media playback type is
     * given there.
     */
    public void startNotification(){
        Notification notification=getNotification();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            startForeground(ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        }else {
            startForeground(ID, notification);
        }
    }

    /**
     * Reposts under the same id, replacing the shown notification with the current title, artist,
     * jacket and play or pause icon.
     */
    public void updateNotification(){
        NotificationManager manger= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manger.notify(ID,getNotification());
    }
    public void removeNotification(){
        NotificationManager manger= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manger.cancel(ID);
    }

    /**
     * Builds the notification from the playingTitle, playingArtist and playingJacket fields. The
     * middle button shows the pause icon while the player is playing and the play icon otherwise.
     * Previous, play/pause and next each send their action back to this service, and dismissing
     * the notification sends ACTION_DELETE, which stops the player.
     */
    public Notification getNotification() {
        Intent intent = new Intent(this, LandiskExplorerActivity.class);
        intent.putExtra(KEY_CALL_BY_NOTIFICATION,true);

        int id = R.drawable.ic_notification_play;

        if(manager!=null && manager.isPlaying()) id = R.drawable.ic_notification_pause;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    this,
                    getString(R.string.channel_id_low)
            )
                    //通知タップ時に起動するActivity
                    .setContentIntent(getPendingIntent(intent))
                    .setContentTitle(playingTitle) // 再生中のタイトル
                    .setContentText(playingArtist) // 再生中のアーティスト名
                    .setLargeIcon(playingJacket) // 再生中のジャケット画像
                    .setSmallIcon(R.drawable.ic_music) // 通知ステータスバー上部に表示されるアイコン
                    .setDeleteIntent(getPendingIntentWithService(ACTION_DELETE))
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle())
                    .addAction(R.drawable.ic_notification_skip_previous, "", getPendingIntentWithService(ACTION_PREV))
                    // ボタンのアイコン画像・ラベル・PendingIntent
                    .addAction(id, "", getPendingIntentWithService(ACTION_PLAY))
                    .addAction(R.drawable.ic_notification_skip_next, "", getPendingIntentWithService(ACTION_NEXT))

                    ;

                    return builder.build();

    }

    /**
     * Written on the Realm handler thread and read only after the latch in setNotificationByRealm
     * is released.
     */
    private boolean retNotificationByRealm;
    /**
     * Runs the cache lookup on the Realm handler. On a hit it fills the notification fields and
     * emits true; on a miss it broadcasts the path and emits false. It emits one value and never
     * completes, so each lookup yields one item downstream.
     */
    private Observable<Boolean> setNotificationByRealmObservable(String path) {
      return  Observable.create(emitter ->
              RealmUtils.getRealmHandler().post(() -> {
              MediaInfoRealm mediaInfo = RealmUtils.getMediaInfo(path);
              boolean result = false;
              if (mediaInfo != null) {
                  setNotificationItem(mediaInfo.getJacketBitmap(),
                          mediaInfo.realmGet$title(),
                          mediaInfo.realmGet$artist(),
                          path
                  );
                  result = true;
              } else {
                  sendPlayPathBroadCast(path);
              }
              emitter.onNext(result);

          }));
    }
  /**
   * Blocking form of the lookup: the calling thread waits on the latch until the Realm handler has
   * run the post, so it must not be called on that handler's own thread. If interrupted, it
   * returns whatever the flag held at that moment.
   */
  private boolean setNotificationByRealm(String path) {
        retNotificationByRealm = false;
        final CountDownLatch latch = new CountDownLatch(1);
        RealmUtils.getRealmHandler().post(() -> {
            MediaInfoRealm mediaInfo = RealmUtils.getMediaInfo(path);
            if (mediaInfo != null) {
                retNotificationByRealm = true;
                setNotificationItem(mediaInfo.getJacketBitmap(),
                        mediaInfo.realmGet$title(),
                        mediaInfo.realmGet$artist(),
                        path
                );
                sendPlayPathBroadCast(path);
            }
            latch.countDown();
        });
        try {
            Timber.d("setNotificationByRealm latch start");
            latch.await();
            Timber.d("setNotificationByRealm latch end "+retNotificationByRealm);
        } catch (InterruptedException e) {
            Timber.w(e);
        }
        return retNotificationByRealm;
    }


    //再生中の通知、ロック画面上の情報
    private Bitmap playingJacket;
    private String playingTitle;
    private String playingArtist;
    /**
     * A title that StringUtils.checkStringCode rejects is replaced by the file name of identifier,
     * unless identifier is blank; a rejected artist becomes empty. Example: identifier
     * "/a/b/track01.mp3" gives the title "track01.mp3".
     */
    private void setNotificationItem(@Nullable Bitmap bitmap, String title, String artist, String identifier) {
        playingJacket = bitmap;
        playingTitle = title;
        playingArtist = artist;
        if (!StringUtils.checkStringCode(playingTitle)) {
            if (!StringUtils.nullOrBlank(identifier))
                playingTitle = getFileName(identifier);
        }
        if (!StringUtils.checkStringCode(playingArtist)) {
            playingArtist = "";
        }
    }

    private void loadingNotification() {
        // Shows a placeholder title with no jacket until the next track's data arrives; the blank
        // identifier keeps that placeholder from being replaced by a file name.
        setNotificationItem(null, getString(R.string.notification_loading_song), "", "");
        updateNotification();

    }

    private PendingIntent getPendingIntent(Intent intent) {
        // From API 31 a mutability flag is required, so FLAG_IMMUTABLE is passed there.
        return PendingIntent.getActivity(this, 106, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    private PendingIntent getPendingIntentWithService(String action){
        int i = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)? PendingIntent.FLAG_IMMUTABLE : 0;
        // All actions share request code 0; the PendingIntents stay distinct because intent
        // matching compares actions.
        return PendingIntent.getService(this, 0, new Intent(this, MusicService2.class).setAction(action), i);
    }
    private BroadcastReceiver headsetBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    // Only state 0, unplugged, pauses; -1 is the default when the extra is
                    // missing.
                    int state = intent.getIntExtra("state", -1);
                    Timber.d("Intent.ACTION_HEADSET_PLUG " + state);
                    //ヘッドフォンがプラグアウトされたら一時停止
                    if (state == 0) {
                        pausePlayer();
                    }
                    break;
            }
        }
    };

    private PhoneStateListener phoneStateListener;

    /**
     * Each phone-state broadcast registers the same listener instance again; it is created only on
     * the first.
     */
    private BroadcastReceiver phoneBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (phoneStateListener == null) phoneStateListener = new MyPhoneStateListener();
                manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
                Timber.w(e);
            }

        }

        class MyPhoneStateListener extends PhoneStateListener {
            private final String TAG = getClass().getSimpleName();

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE: // 待ち受け
                        // Resumes only what this listener paused, so a track the user paused stays
                        // paused after the call.
                        if (pauseByPhone) {
                            pauseByPhone = false;
                            resumePlayer();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK: // 通話中
                        break;
                    case TelephonyManager.CALL_STATE_RINGING: // 着信中
                        Timber.d("calling !!!!");
                        // The flag is set only if music was playing when the phone rang;
                        // pausePlayer does nothing without a player.
                        if (manager != null && manager.isPlaying()) pauseByPhone = true;
                        pausePlayer();
                        break;
                    default:
                        break;
                }
            }
        }

        // Shared between the receiver and its inner listener across calls.
        private boolean pauseByPhone = false;
    };

    private BroadcastReceiver bluetoothBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default 100 matches no BluetoothAdapter state, so an intent without this extra,
            // such as ACTION_STATE_CHANGED, which carries EXTRA_STATE, never pauses.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 100);
            Timber.d("Receive action bluetooth  " + state);
            if (state == BluetoothAdapter.STATE_DISCONNECTED ||
                    state == BluetoothAdapter.STATE_DISCONNECTING ) {
                Timber.d("bluetooth off");
                //Bluetoothヘッドセットが切断された場合、一時停止
                pausePlayer();
            }
        }
    };

    @Override
    public void onDestroy() {
        // LISTEN_NONE detaches the call-state listener before the service goes away.
        if (phoneStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        try {
            unregisterReceiver(headsetBroadcastReceiver);
            unregisterReceiver(phoneBroadcastReceiver);
            unregisterReceiver(bluetoothBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            Timber.w(e);
        }
        super.onDestroy();
        Timber.d("onDestroy");
    }

    /**
     * Picks what follows a finished track from repeatStatus.
     */
    public void onCompletion() {
        Timber.d("onCompletion");
        switch (repeatStatus) {
            case STATUS_REPEAT_ALL:
                nextSong(true);
                break;
            case STATUS_REPEAT_ONE:
                // Replays the same entry without moving position.
                playSong(musicList[position]);
                break;
            case STATUS_NOREPEAT_ALL:
                // false stops the player after the last entry instead of wrapping.
                nextSong(false);
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the current entry to index 0, then swaps each index i from 1 upward with a random
     * index in 1..length-2, so index 0 is never touched again. Example: 5 entries give
     * nextInt(3)+1, indices 1 to 3. With two or fewer entries only the first swap happens.
     * position is then 0, the current song.
     */
    private void shuffle(int pos) {
        //　プレイリストの先頭と現在聞いている曲を入れ替えてくる
        changePosition(0, pos);
        Random rand = new Random();
        if (musicList.length > 2) {
            for (int i = 1; i < musicList.length; i++) {
                //先頭と現在聞いている曲は飛ばすのでlength-1と先頭と入れ替え対象分の2で-2している
                changePosition(rand.nextInt(musicList.length - 2) + 1, i);
            }
        }
        position = 0;
    }

    private void changePosition(int pos1, int pos2) {
        MusicData tmp = musicList[pos1];
        musicList[pos1] = musicList[pos2];
        musicList[pos2] = tmp;
    }

    public void playSong(MusicData data) {
        // Calls that lock on the shared "PLAY" string literal run one at a time.
        synchronized ("PLAY"){
           playSong(data, true);
        }
    }
    /**
     * isPlay false is a prefetch: a local copy needs nothing, and a remote entry only has its URL
     * requested. For playback, a local file starts at once and its tags fill the cache and
     * notification. A remote file starts from the fetched URL, and its data comes from the cache
     * or from a second URL's metadata. Each path ends by prefetching the next entry.
     */
    public void playSong(MusicData data, boolean isPlay) {

        //データがAndroidフォンに残っていた場合はローカルから読み込む
        if(isPlay) {
            isBuffering = true;
        }
        if (data.getLocalPath() != null) {
            File file = new File(data.getLocalPath());
            // A prefetch of an entry that already has a local copy has nothing to do.
            if (file.exists() && !isPlay) {
                return;
            }
            if (file.exists()) {
                Timber.d("local play");
                startMusic(Uri.parse(file.getPath()));
                try {
                    // Tags are read after startMusic, so a RuntimeException here leaves the track
                    // playing without new notification data.
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(file.getPath());
                    byte[] data1 = mmr.getEmbeddedPicture();
                    Bitmap bitmap = null;
                    if (data1 != null) {
                        bitmap = BitmapFactory.decodeByteArray(data1, 0, data1.length);

                    }
                    Timber.d("local title :" +mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) );
                    setNotificationItem(bitmap,
                            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                            data.getNasPath()
                    );
                    // The cache write and broadcast run on the Realm handler, so listeners are
                    // told the path after its data is stored.
                    RealmUtils.getRealmHandler().post(() -> {
                        RealmUtils.insertOrUpdateMediaInfo(mmr, data.getNasPath());
                        sendPlayPathBroadCast(data.getNasPath());
                    });
                    updateNotification();
                } catch (RuntimeException e) {
                    Timber.w(e);
                }
                //次の曲も取得しておく
                if (position + 1 < musicList.length) playSong(musicList[position + 1], false);
                return;
            }
        }
        // Lambdas cannot assign locals, so resolved URLs go into this array; url[0] tells the
        // error handler whether playback had started.
        String[] url = new String[2];

        // Without a request client no remote URL can be obtained, so playback ends.
        if (request == null) {
            stopPlayer();
            return;
        }
        RapsObservable.getUrl(request, StateUtils.getSession(), data.getNasPath())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(rapsUrl -> {
                        url[0] = rapsUrl;
                        // A prefetch ends once its URL is resolved.
                        if (!isPlay) return Observable.empty();
                        startMusic(Uri.parse(rapsUrl));
                        // Gives the notification a file-name title before any cached or fetched
                        // metadata arrives.
                        playingTitle = getFileName(data.getNasPath());
                        return setNotificationByRealmObservable(data.getNasPath());
                })
                .observeOn(Schedulers.io())
                .flatMap(result -> {
                    // true means the cache lookup has already filled the notification fields.
                    if (result) {
                        // リアルムに情報があった場合UIにセットされた曲を送る
                        sendPlayPathBroadCast(data.getNasPath());
                        complete();
                        return Observable.empty();
                    }
                    // A second URL, requested with the extra argument 30, is used only to read the
                    // track's metadata.
                    return RapsObservable.getUrl(request, StateUtils.getSession(), data.getNasPath(),30);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(rapsUrl -> {
                    url[1] = rapsUrl;
                    Observable<MediaMetadataCompat> o = null;
                    // No second URL means no metadata, so only the broadcast, notification refresh
                    // and prefetch happen.
                    if(rapsUrl != null) {
                        o = Utils.getMediaMetaDataObservable(rapsUrl, data.getNasPath());
                    }else {
                        sendPlayPathBroadCast(data.getNasPath());
                        complete();
                    }
                    return o == null ? Observable.empty():o;
                })
                .subscribe(result -> {
                    // Without metadata only the notification refresh and prefetch run.
                    if (result == null) {
                        complete();
                        return;
                    }
                    Timber.d("meta thread : " + Thread.currentThread().getName());

                    RealmUtils.getRealmHandler().post(() -> {
                        RealmUtils.insertOrUpdateMediaInfo(result,data.getNasPath());
                        sendPlayPathBroadCast(data.getNasPath());
                    });
                    // Runs on the main thread per observeOn, after posting the cache write.
                    setNotificationItem(
                            result.getBitmap(MediaMetadataCompat.METADATA_KEY_ART),
                            result.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                            result.getString(MediaMetadataCompat.METADATA_KEY_ARTIST),
                            data.getNasPath()
                    );
                    complete();

                },error -> {
                    Timber.e("getURL error !!!!");
                    Timber.w(error);
                    // Only a failure before the first URL stops the player; a failure while
                    // fetching metadata leaves the track playing.
                    if (isPlay && url[0] == null) {
                        isBuffering = false;
                        stopPlayer();
                    }
                });
    }

    /**
     * Refreshes the notification, then prefetches the next entry with isPlay false.
     */
    private void complete(){
        updateNotification();
        if (position + 1 < musicList.length) playSong(musicList[position + 1], false);
    }

    /**
     * Called from io threads, so the player work is posted to the UI thread. The player is reused
     * with its previous track stopped, or created with this service as its callback, and each
     * track plays from 0.
     */
    private void startMusic(Uri uri) {
        if(stopFlag) return;
        Utils.runOnUiThread(() -> {
            if (manager == null) {
                manager = new MusicPlayerManager(this);
                manager.setPlayerCallback(MusicService2.this);
            } else {
                manager.stop();
            }
                manager.play(uri, 0L);
            isBuffering = false;
            updateNotification();
        });

    }

    /**
     * Returns the text after the last '/', or the whole string if it has none: "/a/b.mp3" gives
     * "b.mp3".
     */
    private String getFileName(String string) {
        int start = string.lastIndexOf("/");
        return string.substring(start + 1);
    }


    /**
     * At the last entry, loop true wraps to index 0 while false stops the player. Example: 3
     * entries, position 2: loop gives 0, no loop stops.
     */
    public void nextSong(boolean loop) {
        if (musicList == null) return;
        if (musicList.length <= position + 1 && loop) {
            position = 0;
        } else {
            if (musicList.length <= position+1){
                stopPlayer();
                return;
            } else {
                position += 1;
            }
        }
        Timber.d("nextSong position:" + position + " path:" + musicList[position]);
        if (position != 0 || loop) {
            loadingNotification();
            playSong(musicList[position]);
        }
    }

    public void prevSong() {

        if (musicList == null) return;
        // More than 5000 ms into a track, "previous" restarts it from 0 instead of loading another
        // song. Otherwise position is moved back one, wrapping from 0 to the last
        // index.
        if (manager != null && manager.getCurrentPosition() > 5000) {
            manager.seek(0L);
        } else {
            position -= 1;
            if (position < 0) {
                position = musicList.length - 1;
            }
            // The placeholder stays until the new track's data replaces it.
            loadingNotification();
            Timber.d("prevSong position:" + position + " path:" + musicList[position].getNasPath());

            playSong(musicList[position]);
        }
    }

    public void playAndPause() {
        // With no player there is nothing to toggle.
        if (manager == null) {
            return;
        }
        if (manager.isPlaying()) {
            pausePlayer();
        } else {
           resumePlayer();
        }
    }

    public void resumePlayer(){
        if (manager == null) {
            return;
        }
        manager.resume();
        // pausePlayer leaves the foreground state, so resuming enters it again before the icon is
        // refreshed.
        startNotification();
        updateNotification();

        sendRequestUpdateBroadCast();
    }

    public void pausePlayer(){
        if (manager == null) {
            return;
        }
        manager.pause();
        // false keeps the notification posted so playback can be resumed from it while the service
        // is no longer in the foreground.
        stopForeground(false);
        updateNotification();
        sendRequestUpdateBroadCast();
    }
    /**
     * Releases the player and removes the notification at once. stopSelf runs on another thread
     * after a 100 ms delay, so the end broadcast below is sent before the service stops.
     */
    public void stopPlayer() {
        if (manager != null) {
            manager.stop();
            manager = null;
        }
        stopForeground(true);
        new Thread(() -> {
          try {
              Thread.sleep(100);
          }catch (InterruptedException e){
              e.printStackTrace();
          }

           stopSelf();
        }).start();
        sendEndBroadCast();
    }

    /**
     * Tells listeners which path is now the current track.
     */
    private void sendPlayPathBroadCast(String path){
        Timber.d("call sendPlayPathBroadCase "+path);
        MusicBroadcastReceiver.sendBroadcast(getBaseContext(),
                "jp.wellavio.remotelinkfiles.ACTION_PLAY_MUSIC",path);
    }
    /**
     * Asks listeners to refresh after play or pause.
     */
    private void sendRequestUpdateBroadCast(){
        Timber.d("call sendRequestUpdateBroadCast");
        MusicBroadcastReceiver.sendBroadcast(getBaseContext(),
                "jp.wellavio.remotelinkfiles.ACTION_UPDATE");

    }

    /**
     * Tells listeners that playback has ended.
     */
    private void sendEndBroadCast(){
        Timber.d("call sendEndBroadCast");
        MusicBroadcastReceiver.sendBroadcast(getBaseContext(),
                "jp.wellavio.remotelinkfiles.ACTION_PLAY_END");

    }

    /**
     * This and the next three callbacks only log.
     */
    @Override
    public void onPlayerIdle() {
        Timber.d("player idle");
    }

    @Override
    public void onPlayerPrepared() {
        Timber.d("player prepared");
    }

    @Override
    public void onPlayerBuffering() {
        Timber.d("player buffering");
    }

    @Override
    public void onPlayerDisplay() {
        Timber.d("player display");
    }

    @Override
    public void onPlayerEnd() {
        // The end of a track drives automatic advance through the repeat mode.
        onCompletion();
    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onPlayerPause() {

    }

    @Override
    public void onPlayerStop() {

    }



    @Override
    public void onGetBitrate(int i) {

    }

    @Override
    public void onGetFps(int i) {

    }

    @Override
    public void onRequestSizeChange() {

    }

    @Override
    public void onPlayerError(int i, int i1) {
        // A failed track is skipped without wrapping, so an error on the last entry stops
        // playback.
        Timber.e("player error" + i + "  detail" + i1);
        nextSong(false);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task stops playback and the service.
        super.onTaskRemoved(rootIntent);
        stopPlayer();
    }


}
