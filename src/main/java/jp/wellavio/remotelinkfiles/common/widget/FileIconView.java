/*
 * Draws one entry's icon in a file list: a fixed icon, a file-type icon with the extension written
 * on it, a bitmap or drawable thumbnail, or for music a spinner or a spinning playing image over a
 * dimmed icon. The tags of the two ImageViews carry animation state: the main icon's tag holds the
 * running fade-in, and the playing image's tag holds the running rotation or, once stopped, the
 * angle it stopped at. The icon setters cancel those animations before changing the image.
 * Detaching from the window stops the rotation and marks it to restart from the saved angle on the
 * next attach.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.viewanimator.ViewAnimator;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;

import timber.log.Timber;

public class FileIconView extends RelativeLayout {

    /**
     * Inner padding of the other-icon frame, recomputed in onLayout so the list icon sits centred.
     */
    int padding = 10;
    /**
     * Last laid-out width; padding is recomputed only when it changes.
     */
    int mWidth = 0;
    /**
     * True after a thumbnail was set, false after a fixed or file-type icon.
     */
    boolean isThumb = false;
    /**
     * Set on detach when the rotation was running, so the next attach starts it again.
     */
    boolean resumeRotate = false;

    ImageView icon;
    TextView ext;
    ProgressBar progress;
    ImageView playing;
    FrameLayout layoutOther;

    public FileIconView(Context context) {
        this(context, null);
    }

    public FileIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.widget_file_icon_view, this);

        icon = v.findViewById(R.id.icon_main);
        ext = v.findViewById(R.id.icon_ext);
        progress = v.findViewById(R.id.progress);
        playing = v.findViewById(R.id.playing);
        layoutOther = v.findViewById(R.id.icon_other);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int curWidth = r - l;
        int curHeight = b - t;
        // Zero sizes are skipped. Example: width 100 with an icon size of 48 gives (100 - 48) / 2
        // = 26 on each side; a width below the icon size gives 0.
        if (curWidth > 0 && curHeight > 0 && mWidth != curWidth) {
            mWidth = curWidth;
            int mIconSize = getResources().getDimensionPixelSize(R.dimen.list_icon_size);
            if (mIconSize > mWidth) {
                padding = 0;
            } else {
                padding = (mWidth - mIconSize) / 2;
            }
            layoutOther.setPadding(padding, padding, padding, padding);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A rotation stopped by the detach starts again from its saved angle.
        if (resumeRotate) {
            resumeRotate = false;
            startRotate(playing);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (icon.getTag() instanceof ViewAnimator) {
            ((ViewAnimator)icon.getTag()).cancel();
            icon.setTag(null);
        }
        // Read before stopRotate, which clears resumeRotate and swaps the tag from the animator to
        // the saved angle.
        boolean rotating = playing.getTag() instanceof ViewAnimator;
        stopRotate(playing);
        resumeRotate = rotating;
        super.onDetachedFromWindow();
    }

    /**
     * Thumbnails fill the icon with CENTER_CROP and hide extension, progress and playing; isAni
     * adds a 200 ms fade from 0.1 to full alpha.
     */
    public void setThumbnail(Bitmap bmp, boolean isAni) {
        isThumb = true;
        stopRotate(playing);
        if (icon.getTag() instanceof ViewAnimator) {
            ((ViewAnimator)icon.getTag()).cancel();
        }
        // Restores full alpha after the music states dimmed or hid the icon.
        if (icon.getAlpha() < 1.0f) {
            icon.setAlpha(1.0f);
        }
        if (isAni) {
            fadein(icon);
        }
        icon.setImageBitmap(bmp);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ext.setVisibility(INVISIBLE);
        progress.setVisibility(GONE);
        playing.setVisibility(GONE);
    }

    public void setThumbnail(Drawable drawable, boolean isAni) {
        isThumb = true;
        stopRotate(playing);
        if (icon.getTag() instanceof ViewAnimator) {
            ((ViewAnimator)icon.getTag()).cancel();
        }
        if (icon.getAlpha() < 1.0f) {
            icon.setAlpha(1.0f);
        }
        if (isAni) {
            fadein(icon);
        }
        icon.setImageDrawable(drawable);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ext.setVisibility(INVISIBLE);
        progress.setVisibility(GONE);
        playing.setVisibility(GONE);
    }

    /**
     * Fixed icons stay unscaled with CENTER; same reset as setThumbnail, without the fade.
     */
    private void setIconResource(@DrawableRes int res) {
        isThumb = false;
        stopRotate(playing);
        if (icon.getTag() instanceof ViewAnimator) {
            ((ViewAnimator)icon.getTag()).cancel();
        }
        if (icon.getAlpha() < 1.0f) {
            icon.setAlpha(1.0f);
        }
        icon.setImageResource(res);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        ext.setVisibility(INVISIBLE);
        progress.setVisibility(GONE);
        playing.setVisibility(GONE);
    }

    public boolean isThumbnail() {
        // Only true while both this view and the main icon are visible.
        return isThumb && getVisibility() == VISIBLE && icon.getVisibility() == VISIBLE;
    }

    public void setLandiskIcon() {
        setIconResource(R.drawable.ic_nas);
    }

    public void setFolderIcon() {
        setIconResource(R.drawable.ic_folder);
    }

    public void setMusicIcon() {
        setIconResource(R.drawable.ic_disk);
    }

    public void setBrokenIcon() {
        setIconResource(R.drawable.ic_broken);
    }

    public void setJacketIcon(Bitmap bmp) {
        // Without artwork the disc icon is used.
        if (bmp == null) {
            setMusicIcon();
        } else {
            setThumbnail(bmp, false);
        }
    }

    public void setMusicProgress() {
        playing.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // Loading state: spinner over the icon dimmed to 0.2.
        icon.setAlpha(0.2f);
    }

    public void setMusicPlaying() {
        playing.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        // Playing hides the main icon fully and spins the playing image; pause keeps the image but
        // stops it at its current angle.
        icon.setAlpha(0.0f);
        startRotate(playing);
    }

    public void setMusicPause() {
        playing.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        icon.setAlpha(0.0f);
        stopRotate(playing);
    }

    public void setFileIconFromPath(RecyclerView.ViewHolder holder, String path, int index) {
        setFileIconFromPath(holder, path, index, false);
    }

    public void setFileIconFromPath(RecyclerView.ViewHolder holder, String path, int index, boolean isMusic) {
        // 表示中にViewHolderの再利用があるかチェックし、その場合更新しない
        // 単純なviewとして配置する場合はnull
        if (holder.itemView.getTag() != null && (Integer)holder.itemView.getTag() != index) {
            return;
        }
        if (isMusic && FileUtils.isSpecifiedExt(path, 3)) {
            setMusicIcon();
        } else if (FileUtils.isSpecifiedExt(path)) {
            // This branch leaves alpha, progress, playing and any rotation as they were.
            isThumb = false;
            // Text after the last dot, e.g. "movie.MP4" shows "mp4"; with no dot lastIndexOf gives
            // -1 and the whole path is used.
            String extStr = path.substring(path.lastIndexOf(".")+1);
            icon.setImageResource(R.drawable.ic_file_specified);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            if (StringUtils.nullOrBlank(ext)) {
                ext.setText("");
            } else {
                ext.setText(extStr.toLowerCase());
            }
            ext.setVisibility(View.VISIBLE);
        } else {
            setIconResource(R.drawable.ic_file);
        }
    }

    private void fadein(ImageView img) {
        // A fade still running is cancelled so two animators never drive the alpha at once.
        if (img.getTag() instanceof ViewAnimator) {
            ((ViewAnimator)img.getTag()).cancel();
        }
        ViewAnimator animator = ViewAnimator
                .animate(img)
                .alpha(0.1f, 1.0f)
                .duration(200)
                .accelerate();
        // Kept in the tag so the setters and detach can cancel it.
        img.setTag(animator);
        animator.start();
    }

    private void startRotate(ImageView img) {
        Timber.d("start rotate : " + img.getRotation());
        // Already rotating: a second start is ignored.
        if (img.getTag() instanceof ViewAnimator) {
            return;
        }
        float start = 0.0f;
        // A Float tag is the angle saved by stopRotate, so the spin continues there; e.g. stopped
        // at 90 it runs from 90 to 450 degrees.
        if (img.getTag() instanceof Float) {
            start = (float) img.getTag();
        }
        // One turn per 2000 ms, repeated until stopRotate cancels it.
        ViewAnimator animator = ViewAnimator.animate(img)
                .rotation(start, 360f + start)
                .duration(2000)
                .repeatCount(ObjectAnimator.INFINITE)
                .decelerate()
                .interpolator(new LinearInterpolator());
        img.setTag(animator);
        animator.start();
    }

    private void stopRotate(ImageView img) {
        Timber.d("stop rotate @ " + img.toString());
        // Clearing resumeRotate here means an explicit stop also cancels a restart pending from a
        // detach.
        resumeRotate = false;
        if (img.getTag() instanceof ViewAnimator) {
            ((ViewAnimator)img.getTag()).cancel();
            // The tag switches from the animator to the current angle, which marks the rotation as
            // stopped and lets startRotate continue from it.
            img.setTag(img.getRotation());
        }
    }
}
