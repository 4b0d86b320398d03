/*
 * Shows a full-screen camera preview, feeds each preview frame to an AnalyzeThread and finishes
 * with a result built from the first QR text it decodes. The camera is opened once a surface
 * exists, either in onResume or in surfaceCreated. initCamera sets the decode rectangle in preview
 * pixels, and initLayout sizes the preview and overlay views and sets the matching finder
 * rectangle in view pixels. Decoded text, autofocus repeats and camera failures all come back
 * through QRCodeActivityHandler on the main thread. mShouldHandleMessages makes sure only the
 * first completion or format message ends the activity.
 */
package jp.wellavio.remotelinkfiles.ui.register.oldqrcapture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

import jp.wellavio.QRRev4C.QRcodeCRev4;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.OnBackActionListener;
import jp.wellavio.remotelinkfiles.utils.Utils;
import jp.wellavio.remotelinkfiles.utils.getunique;

public class QRCodeCaptureActivity extends Activity implements
        SurfaceHolder.Callback, Camera.PreviewCallback, Camera.AutoFocusCallback {

    /**
     * The centred scan rectangle spans 60% of the long side and 75% of the short side. The same
     * ratios are used for the decode crop and for the drawn finder, so the two rectangles line up.
     */
    private static final float AnalyzeWidthRatio = 0.6f;
    private static final float AnalyzeHeightRatio = 0.75f;

    /**
     * Delay in milliseconds between the end of one autofocus and the request for the next.
     */
    private static final int AutoFocusInterval = 1500; //ms

    /**
     * Reset in onResume; cleared by the first result, format or failure message so that repeated
     * messages are ignored.
     */
    private boolean mShouldHandleMessages = true;
    private boolean mIsPreviewing = false;

    public static final int MsgAnalyzeComplete = 1;
    public static final int MsgWrongFormat = 2;
    private static final int MsgAutoFocus = 3;
    private static final int MsgInitCameraFailure = 4;
    /**
     * Custom result codes: RESULT_ERR when the text cannot be decoded into account data, and
     * RESULT_ERR_OPPOSITE_QR when the text matches the app_download_qr string.
     */
    public static final int RESULT_ERR = 404;
    public static final int RESULT_ERR_OPPOSITE_QR = 405;

    private static final int RequestQRCodeWarning = 2;

    //カメラを使用できている場合 true;
    private boolean isOpenCamera = true;
    private final OnBackActionListener onBackActionListener = new OnBackActionListener();

    private SurfaceView mSurfaceView;
    private CaptureOverlayView mOverlayView;
    private Camera mCamera;
    private boolean mHasSurface;
    private AnalyzeThread mAnalyzeThread;

    private Context context;

    private QRCodeActivityHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.old_qrcode_capture);

        context = this;

        mSurfaceView = findViewById(R.id.capture_surface_view);
        mOverlayView = findViewById(R.id.capture_overlay_view);
        mAnalyzeThread = new AnalyzeThread();
        mHandler = new QRCodeActivityHandler();
        mAnalyzeThread.setActivityHandler(mHandler);
        mAnalyzeThread.start();
        // On API 36 and above, back navigation goes through the dispatcher callback. Below that
        // level, onKeyDown and onBackPressed handle it.
        if (Build.VERSION.SDK_INT >= 36 /* BAKLAVA */) {
            onBackActionListener.setOnBackListener(getOnBackInvokedDispatcher(), () -> {
                if (mCamera != null) {
                    mCamera.stopPreview();
                }
                mIsPreviewing = false;
                setResult(RESULT_CANCELED, null);
                finish();
            });
        }
    }

    @Override
    protected void onDestroy() {
        // quit() blocks until the analysis thread ends, so no decode result can arrive after the
        // camera is released.
        mAnalyzeThread.quit();
        if (isOpenCamera) {
            releaseCamera();
        }
        if (Build.VERSION.SDK_INT >= 36 /* BAKLAVA */) {
            onBackActionListener.removeOnBackListener(getOnBackInvokedDispatcher());
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        // If the surface survived a pause, surfaceCreated will not fire again, so the camera is
        // opened here. Otherwise the callback is registered and surfaceCreated opens the camera
        // later.
        if (mHasSurface) {
            if (!initCamera(surfaceHolder)) {
                Message.obtain(mHandler, MsgInitCameraFailure).sendToTarget();
                return;
            }
            Size size = mCamera.getParameters().getPreviewSize();
            try {
                // Blocks the main thread for 500 ms before the views are sized from the preview
                // size.
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            initLayout(size.width, size.height);
        } else {
            surfaceHolder.addCallback(this);
        }

        //画面消灯を抑止
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mShouldHandleMessages = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clearing the flag makes onPreviewFrame skip the first frame after the next resume.
        analyzeFlag = false;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API 36, the back key finishes the activity with RESULT_CANCELED and consumes the
        // event without calling through to super.
        if (Build.VERSION.SDK_INT < 36 /* BAKLAVA */) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED, null);
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT < 36 /* BAKLAVA */) {
            if (mCamera != null) {
                mCamera.stopPreview();
            }
            mIsPreviewing = false;
        }
        super.onBackPressed();
    }

    //region SurfaceHolder.Callback Interface Impl

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mHasSurface = true;
        if (!initCamera(surfaceHolder)) {
            // When initCamera fails, isOpenCamera tells the two cases apart. If it is true, the
            // open threw or setup failed, and the failure message stops handling while the screen
            // stays open. If it is false, neither camera could be opened, and the activity
            // finishes at once.
            if (isOpenCamera) {
                Message.obtain(mHandler, MsgInitCameraFailure).sendToTarget();
            } else {
                mIsPreviewing = false;
                finish();
            }
            return;
        }
        Size size = mCamera.getParameters().getPreviewSize();
        try {
            Thread.sleep(500);
        } catch (InterruptedException ignored) {
        }
        initLayout(size.width, size.height);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        mHasSurface = false;
        releaseCamera();
    }

    //endregion

    //region PreviewCallback/AutoFocusCallback Interface Impl

    private boolean analyzeFlag;

    /**
     * Runs on the thread that opened the camera and passes the frame and the current preview size
     * to the analysis thread, which drops the frame if it is still busy.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        //初回のフレームは解析しない
        if (analyzeFlag) {
            Size size = mCamera.getParameters().getPreviewSize();
            mAnalyzeThread.analyze(data, size.width, size.height);
        } else {
            analyzeFlag = true;
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Message message = Message.obtain(mHandler, MsgAutoFocus);
        // Together with the MsgAutoFocus case this forms a loop: each finished focus schedules
        // another one 1500 ms later for as long as the preview runs.
        mHandler.sendMessageDelayed(message, AutoFocusInterval);
    }

    //endregion

    //region initCamera/initLayout/releaseCamera/getCapturePreviewSize

    private boolean initCamera(SurfaceHolder surfaceHolder) {
        // An already-open camera counts as success, so a second call from onResume or
        // surfaceCreated does not reopen it.
        if (mCamera != null) {
            return true;
        }
        try {
            // Camera.open() returns null when there is no back-facing camera, so camera id 0 is
            // tried next.
            mCamera = Camera.open();
            if (mCamera == null) {
                mCamera = Camera.open(0);
            }
            if (mCamera == null) {
                isOpenCamera = false;
                return false;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            // If the supported list is empty, size is null and setPreviewSize throws. That
            // exception is caught below, so initCamera returns false.
            Size size = getCapturePreviewSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(size.width, size.height);
            mCamera.setParameters(parameters);
            mCamera.setPreviewCallback(this);
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
            mIsPreviewing = true;
            mCamera.autoFocus(this);

            //解析範囲計算
            int previewWidth = Math.max(parameters.getPreviewSize().width, parameters.getPreviewSize().height);
            int previewHeight = Math.min(parameters.getPreviewSize().width, parameters.getPreviewSize().height);

            int rectBound_W = (int) (previewWidth * AnalyzeWidthRatio);
            int rectBound_H = (int) (previewHeight * AnalyzeHeightRatio);

            int left = (previewWidth - rectBound_W) / 2;
            int top = (previewHeight - rectBound_H) / 2;
            int right = rectBound_W + left;
            int bottom = rectBound_H + top;

            Rect rect = new Rect(left, top, right, bottom);
            mAnalyzeThread.setAnalyzeRect(rect);

        } catch (IOException | RuntimeException ignored) {
            return false;
        }
        return true;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    private Size getCapturePreviewSize(List<Size> sizeList) {
        // Picks the supported size whose width/height ratio is closest to the screen's long/short
        // ratio. On a tie, the earlier entry is kept.
        if (sizeList == null || sizeList.size() == 0) {
            return null;
        }

        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        float maxScreen = Math.max(point.x, point.y);
        float minScreen = Math.min(point.x, point.y);
        float ratio = maxScreen / minScreen;

        Size retSize = sizeList.get(0);
        for (Size size : sizeList) {
            float small = (float) size.width / size.height;
            float retSmall = (float) retSize.width / retSize.height;

            if (Math.abs(ratio - retSmall) > Math.abs(ratio - small)) {
                retSize = size;
            }
        }
        return retSize;
    }

    /**
     * Scales the preview to fit the screen without cropping, centres it and places the overlay on
     * top at the same size.
     */
    private void initLayout(int previewWidth, int previewHeight) {
        //端末サイズ
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int screenWidth = Math.max(point.x, point.y);
        int screenHeight = Math.min(point.x, point.y);

        float scale;

        //SurfaceViewのサイズを端末サイズに合わせる
        if ((float) screenWidth / screenHeight > (float) previewWidth / previewHeight) {
            //縦が合う
            scale = (float) screenHeight / previewHeight;
        } else {
            //横が合う
            scale = (float) screenWidth / previewWidth;
        }
        int surfaceWidth = (int) (previewWidth * scale);
        int surfaceHeight = (int) (previewHeight * scale);

        FrameLayout.LayoutParams parameter = new FrameLayout.LayoutParams(surfaceWidth, surfaceHeight);
        parameter.gravity = Gravity.CENTER;
        mSurfaceView.setLayoutParams(parameter);
        mOverlayView.setLayoutParams(parameter);

        //解析範囲計算
        int rectBound_W = (int) (surfaceWidth * AnalyzeWidthRatio);
        int rectBound_H = (int) (surfaceHeight * AnalyzeHeightRatio);
        int left = (surfaceWidth - rectBound_W) / 2;
        int top = (surfaceHeight - rectBound_H) / 2;
        int right = rectBound_W + left;
        int bottom = rectBound_H + top;

        Rect rect = new Rect(left, top, right, bottom);
        mOverlayView.setFinderRect(rect);
    }

    //endregion

    private class QRCodeActivityHandler extends Handler {

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case MsgAnalyzeComplete: {
                    if (mShouldHandleMessages) { //解析完了メッセージが連続して来るので排除
                        mShouldHandleMessages = false;
                        String result = (String) message.obj;

                        if (mCamera != null) {
                            mCamera.stopPreview();
                            mIsPreviewing = false;
                        }

                        // Text equal to the app_download_qr string is reported as
                        // RESULT_ERR_OPPOSITE_QR before any decoding is tried.
                        if (result.equals(getString(R.string.app_download_qr))) {
                            setResult(RESULT_ERR_OPPOSITE_QR);
                            QRCodeCaptureActivity.this.finish();
                            return;
                        }
                        QRcodeCRev4 qRcodeCRev4 = new QRcodeCRev4();
                        // On success, the four decoded values are returned under the PINCODE,
                        // NAME, PASSWORD and USER extras. The name falls back to the
                        // account_edit_display_name string and is passed through
                        // getunique.getUniqueName before it is stored.
                        if (qRcodeCRev4.Decode(result)) {
                            String name = qRcodeCRev4.getModel();
                            if (name == null) {
                                name = Utils.getString(R.string.account_edit_display_name);
                            }
                            Intent i = new Intent();
                            i.putExtra("PINCODE", qRcodeCRev4.getPincode());
                            name = getunique.getUniqueName(name, getApplicationContext());
                            i.putExtra("NAME", name);
                            i.putExtra("PASSWORD", qRcodeCRev4.getPassword());
                            i.putExtra("USER", qRcodeCRev4.getUser());
                            setResult(RESULT_OK, i);
                            QRCodeCaptureActivity.this.finish();
                        } else {
                            setResult(RESULT_ERR);
                            QRCodeCaptureActivity.this.finish();
                        }
                    }
                    break;
                }
                case MsgWrongFormat:
                    if (mShouldHandleMessages) {
                        mShouldHandleMessages = false;
                        if (mCamera != null) {
                            mCamera.stopPreview();
                            mIsPreviewing = false;
                        }

                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                    break;
                case MsgAutoFocus:
                    // The preview check ends the autofocus loop once a result or a back press has
                    // stopped the preview.
                    if (mCamera != null && mIsPreviewing) {
                        mCamera.autoFocus(QRCodeCaptureActivity.this);
                    }
                    break;
                case MsgInitCameraFailure:
                    // After this message, results are ignored and the preview stops, but the
                    // activity stays open.
                    mShouldHandleMessages = false;
                    if (isOpenCamera && mCamera != null) {
                        mCamera.stopPreview();
                    }
                    mIsPreviewing = false;
                    break;
            }
            // Runs after every case, including codes that this switch does not handle.
            super.handleMessage(message);
        }
    }
}
