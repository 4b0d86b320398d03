/*
 * Sends and receives the music service's three broadcast actions. sendBroadcast builds an intent
 * for an action, limits it to this app's package and adds the path extra only when one is given.
 * onReceive maps each action back to one listener callback.
 */
package jp.wellavio.remotelinkfiles.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

/**
 * Carries MusicService2's news to the screen: ACTION_PLAY_MUSIC (with the track's NAS path),
 * ACTION_PLAY_END and ACTION_UPDATE go to the listener. Registered at run time by MusicControl,
 * not exported; the broadcasts are sent to this app's package only.
 */
public class MusicBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PLAY_MUSIC = "jp.wellavio.remotelinkfiles.ACTION_PLAY_MUSIC";
    public static final String ACTION_PLAY_END = "jp.wellavio.remotelinkfiles.ACTION_PLAY_END";
    public static final String ACTION_UPDATE = "jp.wellavio.remotelinkfiles.ACTION_UPDATE";
    /**
     * Set only for a non-null path, so onPlayMusic receives null when the sender gave none.
     */
    public static final String KEY_PATH = "KEY_PATH";

    private final MusicReceiverListener listener;

    public MusicBroadcastReceiver(MusicReceiverListener listener) {
        this.listener = listener;
    }

    public static void sendBroadcast(Context context, String action) {
        sendBroadcast(context, action, null);
    }

    public static void sendBroadcast(Context context, String action, String path) {
        Intent intent = new Intent(action);
        // Delivery goes only to receivers in this app's package.
        intent.setPackage(context.getPackageName());
        if (path != null) {
            intent.putExtra(KEY_PATH, path);
        }
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive " + intent.getAction());
        // Without a listener or an action there is nothing to dispatch; actions other than the
        // three fall to default and are ignored.
        if (listener == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_PLAY_MUSIC:
                listener.onPlayMusic(intent.getStringExtra(KEY_PATH));
                break;
            case ACTION_PLAY_END:
                listener.onEndMusic();
                break;
            case ACTION_UPDATE:
                listener.onUpdateMusic();
                break;
            default:
                break;
        }
    }
}
