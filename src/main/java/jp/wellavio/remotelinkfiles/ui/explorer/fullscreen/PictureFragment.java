/*
 * Shows one remote picture and loads it in stages of increasing quality. newInstance packs the
 * path, file name, credentials and sizes into arguments, and onCreateView copies them into a
 * ViewModel that the loading code reads. When the page becomes visible, through onStart or
 * setUserVisibleHint, requestPicture starts a PictureRepository that pushes (type, payload) pairs
 * into a PublishProcessor, which is observed on the main thread. Progress pairs drive a percentage
 * ring, and bitmaps go to setPicture, which rotates them by Exif data, downscales them and records
 * the stage in picState so that a lower-quality result never replaces a full one. A host activity
 * implementing OnActionListener is told about taps and about every stage change.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.BaseFragment;
import jp.wellavio.remotelinkfiles.databinding.FragmentPictureBinding;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.utils.DisplayUtils;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

/**
 * 画像閲覧用フラグメント
 */
public class PictureFragment extends BaseFragment {
    /**
     * Stage values are compared with the first element of each processor pair; the value 9 is kept
     * apart for progress notices.
     */
    private static final int PIC_STATE_NONE = -1;
    private static final int PIC_STATE_THUMB = 0;
    private static final int PIC_STATE_RESIZED = 1;
    private static final int PIC_STATE_ORIGINAL = 2;
    private static final int PIC_STATE_FILE = 3;
    public static final String KEY_PATH = "KEY_PATH";
    public static final String KEY_FILE_NAME = "KEY_FILE_NAME";
    public static final String KEY_USERNAME = "KEY_USERNAME";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    public static final String KEY_LENGTH = "KEY_LENGTH";
    public static final String KEY_MAX_LENGTH = "KEY_MAX_LENGTH";

    /**
     * アクション通知
     */
    public interface OnActionListener {
        void onSingleTap();

        void onLoadPicture(String path, int type);
    }

    /**
     * Set only when the host context implements OnActionListener and cleared in onDetach, so every
     * use checks for null first.
     */
    private OnActionListener mActionLister;
    private PictureFragmentViewModel viewModel;

    private FragmentPictureBinding binding;

    // 表示状態（onCreateでViewModelへ引き継ぐ）
    private boolean isVisibleToUser = false;

    // 画像ロード状態
    private int picState = PIC_STATE_NONE;

    // 画像リクエスト
    private PictureRepository repo;

    /**
     * Carries pairs of type 9 with a Float fraction for progress, or a stage constant with a
     * Bitmap; the same processor is reused by every request.
     */
    private PublishProcessor<Pair<Integer, Object>> callbackProcessor = PublishProcessor.create();

    // 結果購読
    private Disposable disposable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnActionListener) {
            mActionLister = (OnActionListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Stops the running load and ends the subscription before the fragment leaves its host.
        mActionLister = null;
        cancelRequest();
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        super.onDetach();
    }

    /**
     * インスタンス生成
     *
     * @param path
     * @param file
     * @return
     */
    public static PictureFragment newInstance(
            String path, String file, String user, String pass, int length, int maxLength) {
        PictureFragment frag = new PictureFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PATH, path);
        bundle.putString(KEY_FILE_NAME, file);
        bundle.putString(KEY_USERNAME, user);
        bundle.putString(KEY_PASSWORD, pass);
        // Only half of the given length is stored, e.g. 2048 becomes 1024; this halved value is
        // what sizes the PictureRepository request.
        bundle.putInt(KEY_LENGTH, length >> 1);
        bundle.putInt(KEY_MAX_LENGTH, maxLength);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewModelProvider provider = new ViewModelProvider(this);
        // The ViewModel is scoped to this fragment, so the loading parameters and the visibility
        // flag survive configuration changes.
        viewModel = provider.get(PictureFragmentViewModel.class);
        viewModel.setVisibleToUser(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentPictureBinding.inflate(inflater, container, false);

        // Copies the newInstance arguments into the ViewModel, which requestPicture and setPicture
        // read from.
        if (savedInstanceState == null || getArguments() != null) {
            viewModel.setPath(getArguments().getString(KEY_PATH));
            viewModel.setFile(getArguments().getString(KEY_FILE_NAME));
            viewModel.setUser(getArguments().getString(KEY_USERNAME));
            viewModel.setPass(getArguments().getString(KEY_PASSWORD));
            viewModel.setLength(getArguments().getInt(KEY_LENGTH));
            viewModel.setMaxLength(getArguments().getInt(KEY_MAX_LENGTH));
        }

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taps on the background and on the photo both report a single tap to the host.
        binding.layout.setOnClickListener(v -> {
            if (mActionLister != null) {
                mActionLister.onSingleTap();
            }
        });

        binding.picture.setOnPhotoTapListener((v, x, y) -> {
            if (mActionLister != null) {
                mActionLister.onSingleTap();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the visible page starts loading here; other pages wait for
        // setUserVisibleHint(true).
        if (viewModel.isVisibleToUser()) {
            requestPicture();
        }
    }

    /**
     * 画像要求
     */
    public void requestPicture() {
        if (viewModel == null) {
            return;
        }
        // コールバック
        if (mActionLister != null) {
            // The host hears the current stage before any check, even when the full picture is
            // already shown and nothing new is loaded.
            mActionLister.onLoadPicture(viewModel.getFilePath(), picState);
        }

        // オリジナル取得済の場合
        if (picState == PIC_STATE_ORIGINAL || picState == PIC_STATE_FILE) {
            return;
        }

        // パス未設定の場合
        if (viewModel.getPath() == null) {
            return;
        }

        //　既に実行中の場合
        if (repo != null && repo.isRunning()) {
            return;
        }

        // A new repository is created for each request and sized by the halved length from the
        // arguments.
        repo = new PictureRepository(viewModel.getLength());
        repo.request(viewModel.getFilePath(), callbackProcessor);

        // Only one subscription to the shared processor is kept; the previous one is disposed
        // before subscribing again.
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = callbackProcessor
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    // 9: 進捗通知
                    if (pair.first == 9) {
                        progress((Float) pair.second);
                    } else if (pair.second instanceof Bitmap) {
                        // Full-quality results push the ring to 100%, which then hides it.
                        if (pair.first == PIC_STATE_ORIGINAL || pair.first == PIC_STATE_FILE) {
                            progress(1.0f);
                        }
                        setPicture((Bitmap) pair.second, pair.first);
                    }
                }, e -> {
                    error(e);
                });
    }

    private void progress(float percentage) {
        // Progress arrives as a 0 to 1 fraction and the ring takes a percentage, e.g. 0.45 becomes
        // 45.
        percentage = percentage * 100f;
        binding.progressPercent.setVisibility(View.VISIBLE);
        binding.progressPercent.setProgressWithAnimation(percentage, 300L);
        // At 100 the ring stays for 500 ms so its 300 ms animation can finish, then becomes
        // INVISIBLE and keeps its layout space.
        if (percentage >= 100f) {
            Utils.postToUiThreadDelayed(() -> binding.progressPercent.setVisibility(View.INVISIBLE), 500L);
        }
    }

    /**
     * 画像処理中断
     */
    public void cancelRequest() {
        if (repo != null) {
            repo.cancel();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // Kept so onCreate can hand the value to the ViewModel; the viewModel null check below
        // covers a hint that arrives before onCreate.
        isVisibleToUser = visible;

        if (visible) {
            // コールバック
            if (mActionLister != null && viewModel != null) {
                mActionLister.onLoadPicture(viewModel.getFilePath(), picState);
            }
            requestPicture();
        } else {
            // Leaving the page stops the download but keeps the subscription and whatever picture
            // is already shown.
            cancelRequest();
        }
    }

    /**
     * 画像設定
     *
     * @param bmp
     * @param type
     */
    private void setPicture(Bitmap bmp, int type) {
        Timber.d("setPicture type:" + type + ", bmp;" + bmp);
        // Nothing is drawn once the fragment has no activity.
        if (getActivity() == null || bmp == null) {
            return;
        }
        Utils.runOnUiThread(() -> {
            Bitmap bitmap = bmp;

            // オリジナル表示済みの場合は何もしない
            if (picState == PIC_STATE_ORIGINAL || picState == PIC_STATE_FILE) {
                return;
            }

            if (bmp == null) {
                if (type == PIC_STATE_ORIGINAL || type == PIC_STATE_FILE) {
                    error(null);
                }
                return;
            }

            // Exif情報取得
            int orientation = -1;
            // Thumbnails skip the Exif lookup and keep orientation at -1, so they are shown as
            // received; the other stages read the orientation stored in the Realm record for this
            // file path.
            if (type == PIC_STATE_ORIGINAL || type == PIC_STATE_FILE || type == PIC_STATE_RESIZED) {
                PathRealm path = RealmUtils.getPath(viewModel.getFilePath());
                try {
                    if (path != null
                            && path.realmGet$pictureExif() != null
                            && !StringUtils.nullOrBlank(path.realmGet$pictureExif().getOrientation())) {
                        orientation = Integer.parseInt(path.realmGet$pictureExif().getOrientation());
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric orientation is logged and leaves orientation at -1, which
                    // means no rotation.
                    Timber.w(e);
                }
            }

            Timber.d("set picture path:" + viewModel.getFilePath() + ", orientation:" + orientation);

            // リサイズ
            int length = viewModel.getMaxLength();
            // Downscales only when the maximum is positive and either side exceeds it, e.g. with
            // 2048 a 4000x3000 bitmap is resized while a 2000x1500 one is kept as it is.
            if (length > 0 && (bmp.getWidth() > length || bmp.getHeight() > length)) {
                bitmap = FileUtils.resizeBitmap(bitmap, length);
            }

            // FILE-stage bitmaps are never rotated, even when Exif data exists.
            if (orientation != -1 && type != PIC_STATE_FILE) {
                binding.picture.setImageBitmap(DisplayUtils.OrientationBitmapByExifData(bitmap, orientation));
            } else {
                binding.picture.setImageBitmap(bitmap);
            }
            binding.progress.setVisibility(View.GONE);
            // Recorded only after the picture is displayed, so later results, error handling and
            // requestPicture all see the best stage shown.
            picState = type;

            // コールバック
            if (mActionLister != null) {
                mActionLister.onLoadPicture(viewModel.getFilePath(), type);
            }
        });
    }

    private void error(Throwable e) {
        if (getActivity() == null) {
            return;
        }

        if (e != null) {
            Timber.w(e);
        }

        Utils.runOnUiThread(() -> {
            // A failure with nothing shown replaces the view with a dimmed broken icon; after a
            // thumbnail it only hides the spinner and keeps the thumbnail; at later stages it
            // changes nothing.
            if (picState == PIC_STATE_NONE) {
                binding.progress.setVisibility(View.GONE);
                binding.progressPercent.setVisibility(View.INVISIBLE);
                binding.picture.setImageResource(R.drawable.ic_broken);
                binding.picture.setAlpha(0.3f);
            } else if (picState == PIC_STATE_THUMB) {
                binding.progress.setVisibility(View.GONE);
            }
        });
    }

    public String getFileName() {
        // Returns null before onCreate, while no ViewModel exists yet.
        if (viewModel == null) {
            return null;
        }
        return viewModel.getFile();
    }
}
