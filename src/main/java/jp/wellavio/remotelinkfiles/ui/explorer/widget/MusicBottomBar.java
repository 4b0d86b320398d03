/*
 * Bottom bar that shows the current track's jacket, title, artist and album, plus a play/pause
 * switch. Taps on the bar and changes of the switch go to a MusicBarActionListener. The same
 * listener supplies the music service that updatePlaySwitch uses to read the playing state, and it
 * is dropped on detach. setMediaInfo(String) looks up stored path data by key on the UI thread. It
 * fills the fields from the media info when there is one, and otherwise shows only the name and
 * resets the rest.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.BottomBar;
import jp.wellavio.remotelinkfiles.common.widget.FlipImageSwitch;
import jp.wellavio.remotelinkfiles.common.widget.SquareImageView;
import jp.wellavio.remotelinkfiles.service.IMusicService;
import jp.wellavio.remotelinkfiles.ui.explorer.data.MediaInfoRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

public class MusicBottomBar extends BottomBar {

    public static final String TAG = "MusicBottomBar";

    public interface MusicBarActionListener {
        void onClickMusicBar();
        void onClickPlayOrPause(boolean isPlaying);
        IMusicService getService();
    }

    MusicBarActionListener musicBarActionListener;

    RelativeLayout layout;
    SquareImageView jacket;
    TextView title, artist, album;
    FlipImageSwitch playSwitch;

    public MusicBottomBar(Context context) {
        this(context, null);
    }
    public MusicBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public MusicBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Object service = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater inflater = (LayoutInflater) service;
        View view = inflater.inflate(R.layout.view_music_bottom_bar, this);

        layout = view.findViewById(R.id.music_bar);

        jacket = view.findViewById(R.id.jacket);
        title = view.findViewById(R.id.title);
        artist = view.findViewById(R.id.artist);
        album = view.findViewById(R.id.album);

        playSwitch = view.findViewById(R.id.play_switch);

        layout.setOnClickListener(v -> {
            if(musicBarActionListener != null) musicBarActionListener.onClickMusicBar();
        });

        playSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            // Forwards the switch's new checked state; the bar itself neither starts nor pauses
            // anything.
            if(musicBarActionListener != null) musicBarActionListener.onClickPlayOrPause(isChecked);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, taps are ignored and updatePlaySwitch ends in its catch block until a
        // listener is set again.
        removeMusicBarActionListener();
    }

    // Listener
    public void setMusicBarActionListener(MusicBarActionListener listener) {
        musicBarActionListener = listener;
    }
    public void removeMusicBarActionListener() {
        musicBarActionListener = null;
    }

    // Method
    private void setMediaInfo(MediaInfoRealm media) {
        if(media != null) {
            // Jacket
            Bitmap jacketBitmap = media.getJacketBitmap();
            if(jacketBitmap != null) {
                jacket.setImageBitmap(jacketBitmap);
            }else {
                // Without an embedded jacket the generic music icon is shown, so the previous
                // track's image is not kept.
                jacket.setImageResource(R.drawable.ic_music_file);
            }

            // Info
            title.setText(media.realmGet$title());
            artist.setText(media.realmGet$artist());
            album.setText(media.realmGet$album());
        }
    }

    // Call Method
    public void setMediaInfo(String deviceKey) {
        // The Realm lookup and the view updates both run on the UI thread, so callers may use any
        // thread.
        Utils.runOnUiThread(() -> {
            // Device Path Information
            PathRealm pathInfo = RealmUtils.getPath(deviceKey);

            if(pathInfo != null) {
                // Check Media Info
                if(pathInfo.realmGet$media() != null) {
                    // Returns early, so the clearing below runs only for entries without media
                    // info.
                    setMediaInfo(pathInfo.realmGet$media());
                    return;
                }

                // Title
                title.setText(pathInfo.realmGet$name());
            }else{
                // An unknown key blanks the title as well as the other fields.
                title.setText("");
            }

            // Clear old info
            jacket.setImageResource(R.drawable.ic_music_file);
            artist.setText("");
            album.setText("");
        });
    }

    public void updatePlaySwitch(boolean isAnimate) {
        try {
            // getService() comes from the listener. A null listener or service raises
            // NullPointerException and a failed remote call raises RemoteException; both are
            // printed and leave the switch unchanged.
            playSwitch.setChecked(musicBarActionListener.getService().isPlaying(), isAnimate);
        } catch (RemoteException | NullPointerException e) {
            e.printStackTrace();
        }
    }
}
