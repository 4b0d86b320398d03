/*
 * Shows the currently playing track in a slide-up sheet: a mini controller with jacket, title,
 * artist and album, a playlist, transport buttons and a seek bar. All playback goes through the
 * IMusicService that getService fetches from the hosting Context when it implements ServiceHolder.
 * After detach that Context is cleared, so every service path then sees null and does nothing. The
 * host pushes sheet state through updateBottomSheetState and setSlideOffset. Those calls decide
 * when the playlist scrolls to the current track and when a timer polls the playback position
 * every 100 ms to move the seek bar. Jacket art drives palette-derived colours and a blurred
 * backdrop.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.FlipImageSwitch;
import jp.wellavio.remotelinkfiles.common.widget.SquareImageView;
import jp.wellavio.remotelinkfiles.service.IMusicService;
import jp.wellavio.remotelinkfiles.service.data.MusicData;
import jp.wellavio.remotelinkfiles.ui.explorer.adapter.BaseFileListAdapter;
import jp.wellavio.remotelinkfiles.ui.explorer.adapter.PlayListAdapter;
import jp.wellavio.remotelinkfiles.ui.explorer.data.MediaInfoRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.listener.ServiceHolder;
import jp.wellavio.remotelinkfiles.utils.DisplayUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.TimeUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;
import jp.wasabeef.blurry.Blurry;

import timber.log.Timber;

public class MusicBottomSheet extends RelativeLayout implements View.OnClickListener, FlipImageSwitch.OnCheckedChangeListener, PlayListAdapter.OnClickPlayList, ServiceHolder {

    public static final String TAG = "MusicBottomSheet";
    /**
     * Mirrors the BottomSheetBehavior state pushed in by updateBottomSheetState and survives view
     * state save/restore. setPlayList reads it to leave an existing playlist untouched while the
     * sheet is expanded.
     */
    private int bottomSheetState = BottomSheetBehavior.STATE_HIDDEN;
    /**
     * Set to true when the sheet collapses or hides, so the next expansion scrolls the playlist to
     * the current track exactly once; the expansion then clears it.
     */
    boolean shouldScroll = true;

    /**
     * Kept only so getService can reach the ServiceHolder; nulled on detach, which makes
     * getService return null from then on.
     */
    Context context;

    View divider;
    RelativeLayout miniControllerLayout;
    ImageView btnStop;
    SquareImageView jacket;
    TextView title;
    TextView artist;
    TextView album;
    ImageView background;

    RecyclerView playListRecycler;

    FlipImageSwitch playSwitch;
    FlipImageSwitch miniPlaySwitch;

    ImageView btnPrev;
    ImageView btnNext;
    ImageView btnRepeat;
    ImageView btnShuffle;

    TextView progressTime;
    TextView maxTime;
    SeekBar seekBar;

    public MusicBottomSheet(@NonNull final Context context) {
        this(context, null);
    }

    public MusicBottomSheet(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout with this view as its root, so the child views become children of the
     * sheet itself, then wires the click and switch listeners, the seek bar and a vertical
     * playlist layout manager.
     */
    public MusicBottomSheet(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.view_music_bottom_sheet, this);

        divider = view.findViewById(R.id.divider);
        miniControllerLayout = view.findViewById(R.id.mini_controller_layout);
        btnStop = view.findViewById(R.id.play_stop);
        jacket = view.findViewById(R.id.jacket);
        title = view.findViewById(R.id.title);
        artist = view.findViewById(R.id.artist);
        album = view.findViewById(R.id.album);

        background = view.findViewById(R.id.background);

        playListRecycler = view.findViewById(R.id.play_list);

        playSwitch = view.findViewById(R.id.imagePlayPause);
        btnPrev = view.findViewById(R.id.imagePre);
        btnNext = view.findViewById(R.id.imageNext);
        btnRepeat = view.findViewById(R.id.imageRepeat);
        btnShuffle = view.findViewById(R.id.imageShuffle);

        progressTime = view.findViewById(R.id.progressText);
        maxTime = view.findViewById(R.id.maxText);
        seekBar = view.findViewById(R.id.seekBar);

        divider.setVisibility(View.GONE);
        miniControllerLayout.setOnClickListener(this);
        btnStop.setOnClickListener(this);
        playSwitch.setOnCheckedChangeListener(this);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnRepeat.setOnClickListener(this);
        btnShuffle.setOnClickListener(this);

        initSeekBar();
        playListRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the parent's state together with bottomSheetState under the keys that
        // onRestoreInstanceState reads back.
        Bundle savedState = new Bundle();
        savedState.putParcelable("superState", super.onSaveInstanceState());
        savedState.putInt("bottomSheetState", bottomSheetState);
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle savedState = (Bundle) state;
            bottomSheetState = savedState.getInt("bottomSheetState", BottomSheetBehavior.STATE_HIDDEN);
            super.onRestoreInstanceState(savedState.getParcelable("superState"));
        } else {
            super.onRestoreInstanceState(state);
        }
        // A sheet restored already expanded must not jump the list on its next EXPANDED update,
        // and it needs the position timer running at once.
        if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
            shouldScroll = false;
            startProgressTimerTask();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // With context gone, getService returns null, so delayed clicks, the watcher task and seek
        // callbacks all stop reaching the service.
        context = null;
        if (background != null) {
            Timber.d("onDetachedFromWindow referred background.");
            background.setImageDrawable(null);
            jacket.setImageDrawable(null);
        }
        stopProgressTimerTask();
        removeOnActionListener();
        super.onDetachedFromWindow();
    }

    private void initSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromuser) {
                // Only user drags seek; without this guard the progress set by WatcherTask every
                // tick would feed back into service.seek. Example: duration 240000 gives ratio
                // 240, so progress 250 seeks to 60000.
                if (mFromTouch) {
                    try {
                        Timber.d("seekbar :" + MusicBottomSheet.this.seekBar.getProgress());
                        getService().seek((int) (MusicBottomSheet.this.seekBar.getProgress() * getSeekBarRatio()));
                    } catch (RemoteException | NullPointerException e) {
                        Timber.w(e);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                mFromTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                mFromTouch = false;
            }
        });
        // The bar always runs 0–1000, so progress is thousandths of the track duration;
        // getSeekBarRatio converts between the two scales.
        seekBar.setMax(1000);
    }

    /**
     * Forwards to the mini controller row, letting the host react when that row's size or position
     * changes.
     */
    public void addOnTitleLayoutChangeListener(OnLayoutChangeListener listener) {
        miniControllerLayout.addOnLayoutChangeListener(listener);
    }

    /**
     * Callbacks to the host: onAction receives the tapped mini controller view.
     */
    public interface OnActionListener {
        void onAction(View view);

        void onPlayListClick(PathRealm fileData);
    }

    OnActionListener mListener;

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    public void removeOnActionListener() {
        mListener = null;
    }

    /**
     * A playlist row tap posts the play call through Utils.postDelayedUnique under TAG with a 300
     * ms delay. Inside, the service is fetched again because it may be gone by then; the played
     * row is then redrawn.
     */
    @Override
    public void onClick(int position, PathRealm model) {
        if (getService() != null) {
            Utils.postDelayedUnique(TAG, new Handler(), () -> {
                try {
                    getService().play(position);
                    if (playListRecycler != null) {
                        if (playListRecycler.getAdapter() instanceof PlayListAdapter) {
                            playListRecycler.getAdapter().notifyItemChanged(position);
                        }
                    }
                } catch (RemoteException | NullPointerException e) {
                    Timber.w(e);
                }
            }, 300L);
        }
    }

    @Override
    public void onClick(View v) {
        // Utils.validateUniqueAction gates clicks for TAG with a 100 ms window; a rejected click
        // does nothing. No service also means no action, even for the mini controller tap.
        if (!Utils.validateUniqueAction(TAG, 100L)) return;

        IMusicService service = getService();
        if (service == null) {
            return;
        }
        try {
            switch (v.getId()) {
                case R.id.mini_controller_layout:
                    if (mListener != null) {
                        mListener.onAction(v);
                    }
                    break;
                case R.id.play_stop:
                    service.stop();
                    break;
                case R.id.imagePre:
                    service.rew();
                    break;
                case R.id.imageNext:
                    service.ff();
                    break;
                case R.id.imageRepeat:
                    // 0: off, 1: repeat all, 2: repeat one
                    int repeatSetting = service.getRepeatSetting();
                    // Cycles 0 → 1 → 2 → 0, per the meanings above, and shows the icon of the new
                    // setting; any other value leaves both icon and setting unchanged.
                    switch (repeatSetting) {
                        case 0:
                            btnRepeat.setImageResource(R.drawable.ic_repeat_enable);
                            service.setRepeatSetting(1);
                            break;
                        case 1:
                            btnRepeat.setImageResource(R.drawable.ic_repeat_one_enable);
                            service.setRepeatSetting(2);
                            break;
                        case 2:
                            btnRepeat.setImageResource(R.drawable.ic_repeat_disable);
                            service.setRepeatSetting(0);
                            break;
                    }
                    break;
                case R.id.imageShuffle:
                    // The icon is switched to the state about to be set, then the service is told
                    // the inverse of what it reported.
                    final boolean shuffle = service.isShuffle();
                    if (shuffle) {
                        btnShuffle.setImageResource(R.drawable.ic_shuffle_disable);
                    } else {
                        btnShuffle.setImageResource(R.drawable.ic_shuffle_enable);
                    }
                    service.setShuffle(!shuffle);
                    break;
            }
        } catch (RemoteException ignored) {
        }
    }

    @Override
    public void onCheckedChanged(FlipImageSwitch flipImageSwitch, boolean isChecked) {
        // isChecked is not consulted: every change calls pause() on a new thread, so the remote
        // call stays off the calling thread.
        new Thread(() -> {
            try {
                getService().pause();
            } catch (RemoteException | NullPointerException e) {
                Timber.w(e);
            }
        }).start();
    }

    /**
     * Only COLLAPSED, HIDDEN and EXPANDED change scrolling; other states, such as dragging or
     * settling, are just recorded.
     */
    public void updateBottomSheetState(int state) {
        bottomSheetState = state;
        switch (state) {
            case BottomSheetBehavior.STATE_COLLAPSED:
            case BottomSheetBehavior.STATE_HIDDEN:
                shouldScroll = true;
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                if (shouldScroll) {
                    scrollToCurrentMusic(true);
                }
                shouldScroll = false;
                break;
        }
    }

    public void setSlideOffset(float slideOffset) {
        // The position timer runs only while the sheet is more than 20% open and stops below that,
        // so polling stays tied to how far the sheet is shown.
        if (slideOffset > 0.2f) {
            startProgressTimerTask();
        } else {
            stopProgressTimerTask();
        }
    }

    public void setPlayList() {
        // While expanded with an adapter already set, the list is left as is, so rows don't shift
        // under the user.
        if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED && playListRecycler != null && playListRecycler.getAdapter() instanceof PlayListAdapter) {
            return;
        }

        try {
            if (playListRecycler != null && getService() != null && getService().getPlayList() != null) {
                List<PathRealm> list = new ArrayList<>();
                for (MusicData musicData :
                        getService().getPlayList()) {
                    // Each service entry becomes a PathRealm copy looked up by its getNasPath
                    // value, keeping the service's order.
                    list.add(RealmUtils.getPathCopied(musicData.getNasPath()));
                }

                // An existing adapter gets the new list in place. The first time, an adapter is
                // created, change animations are turned off and the list jumps without animation
                // to the current track.
                if (playListRecycler.getAdapter() instanceof PlayListAdapter) {
                    Timber.d("setPlayList update");
                    ((PlayListAdapter) playListRecycler.getAdapter()).updateFileList(list);
                } else {
                    Timber.d("setPlayList setAdapter");
                    playListRecycler.setAdapter(new PlayListAdapter(StateUtils.getAbsoluteCurrentDirectory(), list, this, this));
                    ((DefaultItemAnimator) playListRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                    scrollToCurrentMusic(false);
                }
            }
        } catch (RemoteException e) {
            Timber.w(e);
        }
    }

    public void setCurrentMediaInfo(final String path) {
        Timber.d("setCurrentMediaInfo path:" + path);
        // Null or empty paths are ignored. The lookup runs on the Realm handler's thread, with the
        // file name as fallback title: "/music/a.mp3" gives "a.mp3", while "/music/" or "a.mp3"
        // with no slash gives "".
        if (path != null && !path.isEmpty()) {
            RealmUtils.getRealmHandler()
                    .post(() -> {
                        _setCurrentMediaInfo(
                                RealmUtils.getMediaInfoCopied(path),
                                (path.contains("/") && !path.endsWith("/")) ? path.substring(path.lastIndexOf("/") + 1) : ""
                        );
                    });
        }
    }

    private void _setCurrentMediaInfo(final MediaInfoRealm mediaInfo, final String path) {
        Timber.d("_setCurrentMediaInfo path:" + path);
        // The lookup arrives on the Realm thread, so all view updates are posted to the UI thread.
        Utils.runOnUiThread(() -> {
            if (mediaInfo != null) {
                // The jacket bitmap is requested at the jacket view's current height; a view not
                // yet laid out has height 0.
                setJacket(mediaInfo.getJacketBitmap(jacket.getHeight()));
                // A title that fails StringUtils.checkStringCode is replaced by the file name;
                // artist and album fall back to blank in the same way.
                if (StringUtils.checkStringCode(mediaInfo.realmGet$title())) {
                    DisplayUtils.setAdjustTextSize(mediaInfo.realmGet$title(), title);
                } else {
                    DisplayUtils.setAdjustTextSize(path, title);
                }

                if (StringUtils.checkStringCode(mediaInfo.realmGet$artist())) {
                    DisplayUtils.setAdjustSubTextSize(mediaInfo.realmGet$artist(), artist);
                } else {
                    DisplayUtils.setAdjustSubTextSize("", artist);
                }

                if (StringUtils.checkStringCode(mediaInfo.realmGet$album())) {
                    DisplayUtils.setAdjustSubTextSize(mediaInfo.realmGet$album(), album);
                } else {
                    DisplayUtils.setAdjustSubTextSize("", album);
                }

            } else {
                setJacket((Bitmap) null);
                DisplayUtils.setAdjustTextSize(path, title);
                DisplayUtils.setAdjustSubTextSize("", artist);
                DisplayUtils.setAdjustSubTextSize("", album);
            }
        });
    }

    private void setJacket(Bitmap bitmap) {
        // A single non-exclusive palette target, weighted by population, saturation and lightness,
        // chooses the swatch that colours the mini controller.
        Target target = new Target.Builder()
                .setPopulationWeight(0.44f)
                .setSaturationWeight(0.32f)
                .setTargetSaturation(1.0f)
                .setLightnessWeight(0.24f)
                .setTargetLightness(0.5f)
                .setExclusive(false)
                .build();
        Palette.PaletteAsyncListener listener = palette -> {
            Palette.Swatch swatch;
            // With no palette or no matching swatch, the mini controller falls back to a light
            // grey background, the platform's light-theme text colours and the app's primary
            // colour for the stop icon.
            if (palette == null) {
                swatch = null;
            } else {
                swatch = palette.getSwatchForTarget(target);
            }

            if (swatch != null) {
                miniControllerLayout.setBackgroundColor(swatch.getRgb());
                title.setTextColor(swatch.getTitleTextColor());
                artist.setTextColor(swatch.getBodyTextColor());
                album.setTextColor(swatch.getBodyTextColor());
                btnStop.setColorFilter(swatch.getTitleTextColor(), PorterDuff.Mode.SRC_IN);
            } else {
                miniControllerLayout.setBackgroundColor(0xFFEEEEEE);
                title.setTextColor(Utils.getColor(getContext(), android.R.color.primary_text_light));
                artist.setTextColor(Utils.getColor(getContext(), android.R.color.secondary_text_light));
                album.setTextColor(Utils.getColor(getContext(), android.R.color.secondary_text_light));
                btnStop.setColorFilter(Utils.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            }
        };
        if (bitmap != null) {
            jacket.setImageBitmap(bitmap);
            // The jacket is shown at once, while the palette is computed asynchronously and
            // recolours the controller when the listener fires.
            Palette.from(bitmap).clearTargets().addTarget(target).generate(listener);
        } else {
            // Without a bitmap the default colours are applied synchronously and the disk icon is
            // shown.
            listener.onGenerated(null);
            jacket.setImageResource(R.drawable.ic_disk);
        }
        // The blurred backdrop is built from the same bitmap, or from the no-jacket image when it
        // is null.
        setBackgroundBlur(bitmap);
    }

    public void updatePlayingState(boolean allUpdate) {
        Timber.d("updatePlayingState isAll:" + allUpdate);
        IMusicService service = getService();
        // Losing the service is treated as the end of playback: the playlist is emptied and
        // detached.
        if (service == null) {
            endMusic();
            return;
        }

        updatePlaySwitch(true);
        if (allUpdate) {
            try {
                setCurrentMediaInfo(service.getCurrentFilePath());
            } catch (RemoteException e) {
                Timber.w(e);
            }
        }

        if (playListRecycler != null) {
            if (playListRecycler.getAdapter() instanceof PlayListAdapter) {
                // A full update redraws every row; otherwise only the currently playing row is
                // refreshed.
                if (allUpdate) {
                    ((BaseFileListAdapter) playListRecycler.getAdapter()).notifyAllItemChanged();
                } else {
                    ((PlayListAdapter) playListRecycler.getAdapter()).notifyCurrentPlayingItem();
                }
            }
        }
    }

    public void scrollToCurrentMusic(boolean smooth) {
        if (playListRecycler != null) {
            if (playListRecycler.getAdapter() instanceof PlayListAdapter) {
                ((PlayListAdapter) playListRecycler.getAdapter()).scrollToCurrent(smooth);
            }
        }
    }

    /**
     * Empties the adapter before detaching it. A later setPlayList then sees no PlayListAdapter,
     * builds a fresh one and scrolls to the current track.
     */
    private void endMusic() {
        Utils.runOnUiThread(() -> {
            if (playListRecycler.getAdapter() instanceof PlayListAdapter) {
                ((PlayListAdapter) playListRecycler.getAdapter()).updateFileList(new ArrayList<>());
            }
            playListRecycler.setAdapter(null);
        });
    }

    private void updatePlaySwitch(boolean animate) {
        Timber.d("updatePlaySwitch");
        try {
            IMusicService service = getService();
            if (service != null) {
                // Play state, repeat icon and shuffle icon are read fresh from the service; a
                // repeat value outside 0–2 leaves the icon as it was.
                playSwitch.setChecked(service.isPlaying(), animate);
                final int repeatSetting = service.getRepeatSetting();
                switch (repeatSetting) {
                    case 0:
                        btnRepeat.setImageResource(R.drawable.ic_repeat_disable);
                        break;
                    case 1:
                        btnRepeat.setImageResource(R.drawable.ic_repeat_enable);
                        break;
                    case 2:
                        btnRepeat.setImageResource(R.drawable.ic_repeat_one_enable);
                        break;
                }

                if (service.isShuffle()) {
                    btnShuffle.setImageResource(R.drawable.ic_shuffle_enable);
                } else {
                    btnShuffle.setImageResource(R.drawable.ic_shuffle_disable);
                }

                playSwitch.setChecked(service.isPlaying(), false);
            }
        } catch (RemoteException | NullPointerException e) {
            Timber.w(e);
        }
    }

    /**
     * Loads the image into the background view first, because Blurry captures that view and writes
     * the blurred result back into it, downsampled by a factor of 3.
     */
    private void setBackgroundBlur(Bitmap bitmap) {
        if (bitmap != null) {
            background.setImageBitmap(bitmap);
        } else {
            background.setImageResource(R.mipmap.nojacket);
        }
        try {
            Blurry.with(getContext()).sampling(3).capture(background).into(background);
        } catch (NullPointerException e) {
            Timber.w(e);
        }
    }

    /**
     * Returns null when the hosting Context is not a ServiceHolder or after detach; callers must
     * check for null or catch NullPointerException.
     */
    @Override
    public IMusicService getService() {
        if (context instanceof ServiceHolder) {
            return ((ServiceHolder) context).getService();
        }
        return null;
    }

    /**
     * Non-null exactly while polling runs; start and stop check it, so repeated calls from
     * setSlideOffset are harmless.
     */
    private Timer mWatcher = null;
    /**
     * True between the start and stop of a user's drag on the seek bar.
     */
    private boolean mFromTouch = false;

    /**
     * Runs on the timer thread and posts the read-and-update step to the UI thread, because
     * getSeekBarRatio and the seek bar both touch views.
     */
    private class WatcherTask extends TimerTask {
        @Override
        public void run() {
            final IMusicService service = getService();
            if (service == null) return;
            Utils.runOnUiThread(() -> {
                try {
                    final int curPos = service.getCurrentPlayerPosition();
                    // Position is scaled down to the 0–1000 bar: position 60000 with duration
                    // 240000 gives 250. A duration of 0 makes the float division yield NaN or
                    // Infinity, which the int cast turns into 0 or Integer.MAX_VALUE; setProgress
                    // clamps the latter to the bar maximum.
                    final int progress = (int) (curPos / getSeekBarRatio());
                    seekBar.setProgress(progress);
                    progressTime.setText(TimeUtils.tohhmmss(curPos));
                } catch (Exception ignored) {
                }
            });
        }
    }

    /**
     * Also refreshes the total-time label on each call, so the label follows the current track.
     * The result is service duration units per bar step.
     */
    private float getSeekBarRatio() throws RemoteException, NullPointerException {
        int total = getService().getDuration();
        maxTime.setText(TimeUtils.tohhmmss(total));
        return total / 1000f;
    }

    private void startProgressTimerTask() {
        if (mWatcher == null) {
            // Uses a daemon timer that starts at once and fires every 100 ms.
            mWatcher = new Timer(true);
            mWatcher.schedule(new WatcherTask(), 0, 100);
        }
    }

    private void stopProgressTimerTask() {
        if (mWatcher != null) {
            // A cancelled Timer cannot be rescheduled, so the field is cleared and the next start
            // builds a new one.
            mWatcher.cancel();
            mWatcher = null;
        }
    }
}
