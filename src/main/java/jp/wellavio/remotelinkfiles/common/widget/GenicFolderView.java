/*
 * Shows a folder preview: a strip of thumbnails of the folder's contents, folded into at most
 * mMaxRow rows of mColumns cells, each 50 px square. makeThumb first shows the strip already
 * stored in the folder's MediaInfoRealm. It then rebuilds the strip on a worker thread. An RxJava
 * chain reads child PathRealm records on the Realm thread, draws the strip on the computation
 * scheduler, stores it back on the Realm thread, and displays it on the main thread. currentDir
 * records the latest requested folder so that late results for an earlier folder are dropped.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.Item;
import jp.wellavio.remotelinkfiles.ui.explorer.data.MediaInfoRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class GenicFolderView extends RelativeLayout {
    public static final String TAG = GenicFolderView.class.getSimpleName();

    private static final int THUMB_SIZE = 50;

    ImageView thumb;
    String currentDir;
    /**
     * These defaults are used until init is called or state is restored. A 5 × 1 grid gives a
     * strip up to 250 px wide and one row high.
     */
    private int mColumns = 5;
    private int mMaxRow = 1;

    public GenicFolderView(Context context) {
        this(context, null);
    }

    public GenicFolderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenicFolderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_genic_folder_view, this);

        thumb = view.findViewById(R.id.thumb);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putInt("mColumns", mColumns);
        state.putInt("mMaxRow", mMaxRow);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mColumns = bundle.getInt("mColumns", 5);
            mMaxRow = bundle.getInt("mMaxRow", 1);
            super.onRestoreInstanceState(bundle.getParcelable("superState"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    public void init(int mColumns, int mMaxRow) {
        // The log prints the values held before the assignment, not the new arguments.
        Timber.d("init col:" + this.mColumns + ", row:" + this.mMaxRow);
        this.mColumns = mColumns;
        this.mMaxRow = mMaxRow;
    }

    public void makeThumb(String targetDir, ExecutorService executor) {
        Timber.d("makeThumb col:" + mColumns + ", row:" + mMaxRow);
        // A non-positive grid size or a blank path would give a zero or negative bitmap size, or
        // nothing to list.
        if (mColumns <= 0 || mMaxRow <= 0
                || StringUtils.nullOrBlank(targetDir)) {
            // 不正なので何もせず終了
            return;
        }

        // This must be set before any thumbnail is posted. setThumbWithFold compares against it,
        // so results from an earlier call for another folder are ignored.
        currentDir = targetDir;

        MediaInfoRealm media = RealmUtils.getMediaInfo(targetDir);
        Bitmap bitmap = null;
        // The cached strip is shown immediately, or the thumb is hidden when there is none, while
        // the fresh build runs.
        if (media != null) {
            bitmap = media.getJacketBitmap();
        }
        setThumbWithFold(targetDir, bitmap);

        // A shut-down or terminated executor would reject the task, so a plain thread is started
        // instead.
        if (executor == null
                || executor.isTerminated() || executor.isShutdown()) {
            new Thread(() -> _makeThumb(targetDir)).start();
        } else {
            executor.execute(() -> _makeThumb(targetDir));
        }
    }

    private void _makeThumb(String targetDir) {
        if (targetDir == null || targetDir.isEmpty()) {
            return;
        }

        // The latch keeps this worker thread blocked until the Rx chain delivers or fails. Each
        // executor task therefore covers one whole build instead of returning at once.
        CountDownLatch latch = new CountDownLatch(1);
        // The trailing slash limits the query to entries under the folder. The query runs on the
        // Realm thread's looper, the thread RealmUtils provides for Realm access.
        Observable.create((ObservableOnSubscribe<List<PathRealm>>) emitter ->
                emitter.onNext(RealmUtils.getAllPathListCopied(targetDir + "/")))
                .subscribeOn(AndroidSchedulers.from(RealmUtils.getRealmThread().getLooper()))
                .observeOn(Schedulers.computation())
                .<Object>map(list -> {
                    if (list == null || list.isEmpty()) {
                        // RxJava 2 does not allow null values, so Item.EMPTY marks the case where
                        // there is nothing to draw.
                        return Item.EMPTY;
                    }

                    // The strip is a single row wide enough for every cell of the grid. For
                    // example, 5 columns × 2 rows gives 500 × 50 px. It is folded into rows only
                    // when displayed.
                    Bitmap mergedIcon = Bitmap.createBitmap(mColumns * THUMB_SIZE * mMaxRow,
                            THUMB_SIZE, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(mergedIcon);

                    int drawnNum = 0;
                    for (int i = 0; i < list.size(); i++) {
                        PathRealm item = list.get(i);
                        Bitmap icon = null;

                        // A subfolder contributes its own stored strip, which can span several
                        // cells. drawnNum advances by that strip's width in cells. A subfolder
                        // without a stored strip is skipped.
                        if (item.realmGet$isDir()) {
                            if (item.realmGet$media() != null) {
                                icon = item.realmGet$media().getJacketBitmap();
                            }
                            if (icon == null) {
                                continue;
                            }
                            // With 5 columns, a subfolder strip is cut to 5 / 2 + 3 = 5 cells,
                            // that is 250 px. The cut applies only when the folder has more than 3
                            // entries.
                            if (list.size() > 3) {
                                // サブフォルダのサムネイルは (列数 / 2 + 3) 枚分までに切り詰める
                                icon = cutChildThumb(icon, mColumns / 2 + 3);
                            }
                            canvas.drawBitmap(icon, drawnNum * THUMB_SIZE, 0f, null);
                            drawnNum += icon.getWidth() / THUMB_SIZE;
                        } else {
                            byte[] iconData = null;
                            // Image bytes come from the entry's cached thumbnail or its media art,
                            // depending on the extension category. Entries with no bytes are
                            // skipped.
                            if (FileUtils.isSpecifiedExt(item.realmGet$name(), 1)) {
                                iconData = item.getThumbCacheData();
                            } else if (FileUtils.isSpecifiedExt(item.realmGet$name(), 4)) {
                                if (item.realmGet$media() != null) {
                                    iconData = item.realmGet$media().realmGet$art();
                                }
                            }

                            if (iconData == null || iconData.length <= 0) {
                                continue;
                            }
                            try {
                                // Glide decodes the bytes to a 50 × 50 centre-cropped bitmap.
                                // get() blocks, which is acceptable because this map runs on the
                                // computation scheduler. A decode failure only skips the entry.
                                icon = Glide.with(getContext())
                                        .asBitmap()
                                        .load(iconData)
                                        .centerCrop()
                                        .into(THUMB_SIZE, THUMB_SIZE)
                                        .get();
                                if (icon == null) {
                                    continue;
                                }
                                canvas.drawBitmap(icon, drawnNum * THUMB_SIZE, 0f, null);
                                drawnNum++;
                            } catch (InterruptedException | ExecutionException e) {
                                Timber.w(e);
                                continue;
                            }
                        }

                        // Drawing stops once the number of cells drawn reaches the grid size.
                        if (drawnNum >= (mColumns * mMaxRow)) {
                            break;
                        }
                    }

                    if (drawnNum > 0) {
                        // The strip is cropped to the cells actually drawn and capped at the grid
                        // size. For example, 3 images drawn give a 150 × 50 px result.
                        Bitmap ret = Bitmap.createBitmap(mergedIcon, 0, 0,
                                drawnNum > (mColumns * mMaxRow)
                                        ? (mColumns * mMaxRow) * THUMB_SIZE : drawnNum * THUMB_SIZE,
                                THUMB_SIZE);
                        return ret != null ? ret : Item.EMPTY;
                    } else {
                        return Item.EMPTY;
                    }
                })
                .observeOn(AndroidSchedulers.from(RealmUtils.getRealmThread().getLooper()))
                .map(o -> {
                    // A new strip is stored for the folder. Otherwise the previously stored strip
                    // is reused, so a failed rebuild does not clear an existing preview.
                    if (o instanceof Bitmap) {
                        RealmUtils.insertOrUpdateMediaInfo((Bitmap)o, targetDir);
                        return o;
                    } else {
                        MediaInfoRealm media = RealmUtils.getMediaInfo(targetDir);
                        if (media != null) {
                            o = media.getJacketBitmap();
                        }
                        if (o == null) {
                            o = Item.EMPTY;
                        }
                        return o;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (o instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) o;
                        setThumbWithFold(targetDir, bitmap);
                    } else {
                        setThumbWithFold(targetDir, null);
                    }

                    // Both the success and the error path release the latch. Without that, the
                    // worker thread would wait forever.
                    latch.countDown();
                }, throwable -> {
                    latch.countDown();
                    Timber.w(throwable);
                });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Timber.w(e);
        }
    }

    private void setThumbWithFold(String targetDir, final Bitmap icon) {
        // UIスレッドで表示
        Utils.runOnUiThread(() -> {
            if (thumb == null || !targetDir.equals(currentDir)) {
                return;
            }

            if (icon != null) {
                thumb.setImageBitmap(getFoldedBitmap(icon));
                thumb.setVisibility(View.VISIBLE);
            } else {
                thumb.setVisibility(View.GONE);
            }
        });
    }

    private Bitmap getFoldedBitmap(Bitmap bitmap) {
        // Cell count is width divided by 50, rounded down, and then divided by columns and rounded
        // up, within 1 to mMaxRow. For example, a 350 px strip with 5 columns is 7 cells, giving
        // ceil(1.4) = 2 rows.
        int rows = (int)Math.ceil(((double)(bitmap.getWidth() / THUMB_SIZE) / mColumns));
        if (rows <= 0) {
            rows = 1;
        } else if (rows > mMaxRow) {
            rows = mMaxRow;
        }

        // The output is always the full column width. The last row holds only the remaining cells,
        // so the 350 px example draws 250 px in row 0 and 100 px in row 1 of a 250 × 100 bitmap.
        Bitmap ret = Bitmap.createBitmap(mColumns * THUMB_SIZE, rows * THUMB_SIZE,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(ret);

        for (int i = 0; i < rows; i++) {
            Bitmap bmp = Bitmap.createBitmap(bitmap,
                    i * mColumns * THUMB_SIZE, 0,
                    bitmap.getWidth() > (i + 1) * mColumns * THUMB_SIZE
                            ? mColumns * THUMB_SIZE : bitmap.getWidth() - i * (mColumns * THUMB_SIZE),
                    THUMB_SIZE);
            if (bmp != null) {
                canvas.drawBitmap(bmp, 0f, i * THUMB_SIZE, null);
            }
        }
        return ret;
    }

    /**
     * Returns the leftmost cells columns' worth of pixels, or the icon unchanged when it already
     * fits or is null.
     */
    private Bitmap cutChildThumb(Bitmap icon, int cells) {
        if (icon != null && icon.getWidth() > THUMB_SIZE * cells) {
            return Bitmap.createBitmap(icon, 0, 0, THUMB_SIZE * cells, THUMB_SIZE);
        } else {
            return icon;
        }
    }
}
