/*
 * Switches the explorer between four show modes (all, photo, music, video) and a search mode, and
 * fades its default controls in and out. Taps on the mode buttons go through the setShowMode
 * methods, which change showMode, refresh the selected states with updateButtons and notify
 * OnChangeShowModeListener. Sort, size, search and typed text are passed to the same listener.
 * initState picks the default mode from the current directory, so it belongs after a directory
 * change. The view's tag slot holds the running fade animator, which fade and onDetachedFromWindow
 * both use.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.github.florent37.viewanimator.ViewAnimator;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.utils.GenicFolderUtils;
import jp.wellavio.remotelinkfiles.utils.KeyboardUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

/**
 * EXPLOREのショーモード等設定View
 */

public class ShowModeSwitch extends LinearLayoutCompat implements View.OnClickListener {
    public static final String TAG = "ShowModeSwitch";

    /**
     * These values are what onShowModeChanged receives and what initState(int) accepts;
     * updateButtons compares against exactly these four.
     */
    public static final int SHOW_MODE_ALL = 0;  //汎用モード
    public static final int SHOW_MODE_PHOTO = 1;//写真ギャラリーモード
    public static final int SHOW_MODE_MUSIC = 2;//音楽リストモード
    public static final int SHOW_MODE_VIDEO = 3;//ビデオリストモード

    //region変数
    Context cn = null;

    /**
     * Cleared in onDetachedFromWindow as well as by its remover, so every callback checks it for
     * null first.
     */
    OnChangeShowModeListener mListener = null;

    private int showMode = SHOW_MODE_ALL;

    Button btnAll;
    Button btnPhoto;
    Button btnMusic;
    Button btnVideo;
    ImageButton btnFilter;
    ImageButton btnSort;
    ImageButton btnSize;
    ImageButton btnAbort;
    EditText etFilter;

    RelativeLayout defaultLayout;
    RelativeLayout filterLayout;

    /**
     * Mirrors whether filterLayout is shown; only setSearchMode and state restore change it.
     */
    private boolean isSearchMode = false;
    //endregion

    public ShowModeSwitch(Context context) {
        this(context, null);
    }

    public ShowModeSwitch(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowModeSwitch(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        cn = context;

        View topView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        topView = inflater.inflate(R.layout.widget_show_mode_view, this);
        btnAll = topView.findViewById(R.id.btn_all);
        btnPhoto = topView.findViewById(R.id.btn_photo);
        btnMusic = topView.findViewById(R.id.btn_music);
        btnVideo = topView.findViewById(R.id.btn_video);
        btnFilter = topView.findViewById(R.id.btn_filter);
        btnSort = topView.findViewById(R.id.btn_sort);
        btnSize = topView.findViewById(R.id.btn_size);
        btnAbort = topView.findViewById(R.id.btn_abort);
        etFilter = topView.findViewById(R.id.et_filter);
        defaultLayout = topView.findViewById(R.id.default_layout);
        filterLayout = topView.findViewById(R.id.filter_layout);
        // The music mode container is forced visible and the video mode container hidden, whatever
        // the layout XML sets.
        topView.findViewById(R.id.showmode_music).setVisibility(View.VISIBLE);
        topView.findViewById(R.id.showmode_video).setVisibility(View.GONE);

        btnAll.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        btnMusic.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        btnSort.setOnClickListener(this);
        btnSize.setOnClickListener(this);
        btnFilter.setOnClickListener(this);
        btnAbort.setOnClickListener(this);
        // Only afterTextChanged acts; the other two callbacks are required by TextWatcher.
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (mListener != null) {
                    // Each edit hands Utils.postDelayedUnique a task under the TAG key with a 500
                    // ms delay. The task checks mListener again because the view may be detached
                    // and the listener cleared before it runs. editable is the field's live
                    // Editable, so the text sent is whatever it holds when the task runs.
                    Utils.postDelayedUnique(TAG, new Handler(), () -> {
                        if (mListener != null && getContext() != null) {
                            mListener.onSearchTextChanged(editable.toString());
                        }
                    }, 500);
                }
            }
        });

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state in a Bundle with showMode and isSearchMode;
        // onRestoreInstanceState reads the same keys, so both methods must use matching names.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("showMode", showMode);
        bundle.putBoolean("isSearchMode", isSearchMode);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Restoring sets the fields and the filter layout visibility. Buttons are refreshed in
            // onAttachedToWindow.
            showMode = bundle.getInt("showMode", SHOW_MODE_ALL);
            isSearchMode = bundle.getBoolean("isSearchMode", false);
            filterLayout.setVisibility(isSearchMode ? View.VISIBLE : View.INVISIBLE);
            super.onRestoreInstanceState(((Bundle) state).getParcelable("superState"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Re-applies the selection after inflation or restore.
        updateButtons(showMode);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any ViewAnimator kept in the tag by fade and removes the listener, so a pending
        // search-text task finds no listener when it runs.
        setTag(null);
        removeOnChangeShowModeListener();

        super.onDetachedFromWindow();
    }

    public void setOnChangeShowModeListener(OnChangeShowModeListener listener) {
        mListener = listener;
    }

    public void removeOnChangeShowModeListener() {
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // The 0.5 threshold sits between the fully shown alpha 1 and the faded values 0.1 and 0.2
        // set by fade. While faded, or below half during a fade, only the abort button responds.
        if (view.getId() != R.id.btn_abort) {
            if (defaultLayout.getAlpha() < 0.5f) {
                //フェードアウト中は中止ボタン以外のタップを無視する
                return;
            }
        }

        switch (view.getId()) {
            case R.id.btn_all:
                setShowModeAll();
                break;

            case R.id.btn_photo:
                setShowModePhoto();
                break;

            case R.id.btn_music:
                setShowModeMusic();
                break;

            case R.id.btn_video:
                setShowModeVideo();
                break;

            // Sorting itself is left to the listener.
            case R.id.btn_sort:
                if (mListener != null) {
                    mListener.onClickSort();
                }
                break;

            case R.id.btn_size:
                //タイルサイズを 0 -> 1 -> 2 -> 0 の順に切り替える
                int tileSize;
                switch (StateUtils.getTileSize()) {
                    case 0:
                        tileSize = 1;
                        break;

                    case 1:
                        tileSize = 2;
                        break;

                    case 2:
                        tileSize = 0;
                        break;

                    // Any stored value outside 0 to 2 restarts the cycle at 1.
                    default:
                        tileSize = 1;
                        break;
                }
                // The new size is only reported and this view does not store it, so the next tap
                // derives its value from StateUtils.getTileSize() again.
                if (mListener != null) {
                    mListener.onClickSize(tileSize);
                }
                break;

            case R.id.btn_filter:
                setSearchMode(true);
                break;

            case R.id.btn_abort:
                setSearchMode(false);
                break;


            default:
                break;
        }
    }

    public int getShowMode() {
        return showMode;
    }

    /**
     * Does nothing when the mode is already ALL, so the listener hears only real changes; the
     * other three setters follow the same pattern.
     */
    public void setShowModeAll() {
        if (showMode != SHOW_MODE_ALL) {
            showMode = SHOW_MODE_ALL;
            updateButtons(showMode);
            if (mListener != null) {
                mListener.onShowModeChanged(showMode);
            }
        }
    }

    public void setShowModePhoto() {
        if (showMode != SHOW_MODE_PHOTO) {
            showMode = SHOW_MODE_PHOTO;
            updateButtons(showMode);
            if (mListener != null) {
                mListener.onShowModeChanged(showMode);
            }
        }
    }

    public void setShowModeMusic() {
        if (showMode != SHOW_MODE_MUSIC) {
            showMode = SHOW_MODE_MUSIC;
            updateButtons(showMode);
            if (mListener != null) {
                mListener.onShowModeChanged(showMode);
            }
        }
    }

    public void setShowModeVideo() {
        if (showMode != SHOW_MODE_VIDEO) {
            showMode = SHOW_MODE_VIDEO;
            updateButtons(showMode);
            if (mListener != null) {
                mListener.onShowModeChanged(showMode);
            }
        }
    }

    public void initState() {
        // Passes -1, which keeps the directory-based default.
        initState(-1);
    }

    public void initState(final int showMode) {
        Timber.d("initState showMode:" + showMode);
        // A folder that GenicFolderUtils accepts gets PHOTO mode, with sort disabled and dimmed to
        // 0.2; any other folder gets ALL mode with sort enabled. A non-negative showMode then
        // overrides the mode but not the sort button. For example, initState(2) in such a folder
        // selects MUSIC while sort stays disabled. No onShowModeChanged call is made here.
        if (GenicFolderUtils.isGenicFolder(StateUtils.getAbsoluteCurrentDirectory())) {
            this.showMode = SHOW_MODE_PHOTO;
            btnSort.setEnabled(false);
            btnSort.setAlpha(0.2f);
        } else {
            this.showMode = SHOW_MODE_ALL;
            btnSort.setEnabled(true);
            btnSort.setAlpha(1f);
        }

        if (showMode >= 0) {
            this.showMode = showMode;
        }

        updateButtons(this.showMode);
        // Closes search; the listener is notified only if search was open.
        setSearchMode(false);
    }

    /**
     * Exactly one mode button is selected for modes 0 to 3, and any other value selects none. The
     * size button is active only in PHOTO mode, matching the tile-size cycle in onClick.
     */
    private void updateButtons(final int mode) {
        btnAll.setSelected(mode == SHOW_MODE_ALL);
        btnPhoto.setSelected(mode == SHOW_MODE_PHOTO);
        btnMusic.setSelected(mode == SHOW_MODE_MUSIC);
        btnVideo.setSelected(mode == SHOW_MODE_VIDEO);

        btnSize.setAlpha(mode == SHOW_MODE_PHOTO ? 1f : 0.2f);
        btnSize.setEnabled(mode == SHOW_MODE_PHOTO);
    }

    public boolean isSearchMode() {
        return isSearchMode;
    }

    public void setSearchMode(boolean isSearch) {
        // Returns early when nothing changes, so repeated calls neither notify again nor restart
        // animations.
        if (isSearchMode == isSearch) {
            return;
        }
        isSearchMode = isSearch;

        // The listener is told before the UI changes.
        if (mListener != null) {
            mListener.onSearchModeChanged(isSearchMode);
        }
        if (!isSearchMode) {
            KeyboardUtils.hide(getContext(), getRootView());
            if (!etFilter.getText().toString().isEmpty()) {
                // Clearing the text fires afterTextChanged, which schedules an empty search string
                // to the listener 500 ms later.
                etFilter.setText("");
            }
        }

        // A circular reveal needs an attached view with its size laid out. When filterLayout is
        // not attached, its visibility is set at once instead.
        if (filterLayout != null && filterLayout.isAttachedToWindow()) {
            if (isSearchMode) {
                filterLayout.setVisibility(View.VISIBLE);

                // The circle is centred on the filter button's midpoint; for example, left 600 and
                // right 680 give x 640. It grows from radius 0 to the layout width over 200 ms,
                // and focus and keyboard wait until it ends.
                Animator anim = ViewAnimationUtils.createCircularReveal(filterLayout,
                        (btnFilter.getRight() + btnFilter.getLeft()) / 2,
                        (btnFilter.getBottom() + btnFilter.getTop()) / 2,
                        0,
                        filterLayout.getWidth());
                anim.setDuration(200).setInterpolator(new LinearInterpolator());
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        etFilter.requestFocus();
                        KeyboardUtils.show(getContext(), etFilter);
                    }
                });
                anim.start();
            } else {
                // Runs the same circle in reverse. The layout becomes INVISIBLE only when the
                // shrink ends, so it stays visible while animating.
                Animator anim = ViewAnimationUtils.createCircularReveal(filterLayout,
                        (btnFilter.getRight() + btnFilter.getLeft()) / 2,
                        (btnFilter.getBottom() + btnFilter.getTop()) / 2,
                        filterLayout.getWidth(),
                        0);
                anim.setDuration(200).setInterpolator(new LinearInterpolator());
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        filterLayout.setVisibility(View.INVISIBLE);
                    }
                });
                anim.start();
            }
        } else {
            filterLayout.setVisibility(isSearchMode ? View.VISIBLE : View.INVISIBLE);
            if (isSearchMode) {
                etFilter.requestFocus();
                KeyboardUtils.show(getContext(), etFilter);
            }
        }
    }

    public void setFilterBackgroundColor(final int color) {
        filterLayout.setBackgroundColor(color);
    }

    public void fade(boolean canShow) {
        fade(canShow, false);
    }

    /**
     * canShow chooses fade-in or fade-out, and doSetEnabled also toggles enabled. A disabled view
     * ignores every call except fade(true, true), which enables it first. For example, fade(false,
     * true) fades to 0.2 and disables; a later fade(true) returns at the isEnabled check, while
     * fade(true, true) enables and fades back to 1.
     */
    public void fade(boolean canShow, boolean doSetEnabled) {
        if (doSetEnabled && canShow) {
            setEnabled(true);
        }
        if (!isEnabled()) {
            return;
        }

        // Utils.validateUniqueAction is called with a key built from both flags and TAG and a
        // value of 200; when it returns false the call is dropped.
        if (!Utils.validateUniqueAction("fade" + canShow + doSetEnabled + TAG, 200)) {
            return;
        }

        // Cancels the previous fade so that two animators never drive defaultLayout's alpha at
        // once; each one clears the tag when it stops.
        if (getTag() instanceof ViewAnimator) {
            ((ViewAnimator) getTag()).cancel();
        }

        if (canShow) {
            // Fade-in starts from the current alpha, so an interrupted fade-out carries on from
            // where it stopped, and it is skipped when alpha is already 1.
            if (defaultLayout.getAlpha() < 1f) {
                ViewAnimator viewAnimator = ViewAnimator
                        .animate(defaultLayout)
                        .alpha(defaultLayout.getAlpha(), 1f)
                        .duration(300)
                        .onStop(() -> setTag(null))
                        .decelerate();
                setTag(viewAnimator);
                viewAnimator.start();
            }
        } else {
            // Fade-out runs even when already faded. The target is 0.2 when the view is also being
            // disabled and 0.1 otherwise, both below onClick's 0.5 cutoff.
            ViewAnimator viewAnimator = ViewAnimator
                    .animate(defaultLayout)
                    .alpha(defaultLayout.getAlpha(), doSetEnabled ? 0.2f : 0.1f)
                    .duration(100)
                    .onStop(() -> setTag(null))
                    .accelerate();
            setTag(viewAnimator);
            viewAnimator.start();
        }
        // Disabling comes after the animation starts, so the isEnabled check does not block this
        // call's own fade-out.
        if (doSetEnabled && !canShow) {
            setEnabled(false);
        }
    }

    /**
     * Callbacks fired by the switch; each call is guarded by a null check and stops once the view
     * is detached.
     */
    public interface OnChangeShowModeListener {

        void onClickSort();

        void onClickSize(int tileSize);

        public void onShowModeChanged(int showMode);

        void onSearchModeChanged(boolean isFiltering);

        void onSearchTextChanged(String searchString);
    }
}
