/*
 * Runs QR decoding on a dedicated looper thread so camera frames are never decoded on the calling
 * thread. A caller starts the thread, sets the crop rectangle in preview-frame pixels, then passes
 * raw frames to analyze(), which queues them to AnalyzeHandler. The handler crops each frame to
 * that rectangle, decodes it with a ZXing QR reader and posts the decoded text to the activity
 * handler as QRCodeCaptureActivity.MsgAnalyzeComplete. The crop rectangle is shared across threads
 * under mAnalyzeRectLock, and quit() stops the looper and waits for the thread to end.
 */
package jp.wellavio.remotelinkfiles.ui.register.oldqrcapture;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

public class AnalyzeThread extends Thread {

    /**
     * Message codes used only on this thread's own queue; they are separate from the codes the
     * activity handler understands.
     */
    private static final int MsgAnalyzeRequest = 1;
    private static final int MsgQuitRequest = 2;

    private Handler mActivityHandler;
    private AnalyzeHandler mHandler;
    private Lock mAnalyzeRectLock = new ReentrantLock();
    private Rect mAnalyzeRect;
    private QRCodeReader mReader = new QRCodeReader();

    /**
     * Written on this thread; read by callers through isRunning() and analyze().
     */
    private boolean mIsRunning;
    private boolean mIsAnalyzing;

    public void setActivityHandler(Handler handler) {
        mActivityHandler = handler;
    }

    public Handler getActivityHandler() {
        return mActivityHandler;
    }

    /**
     * The lock makes a rectangle swap wait until any decode that is reading the current rectangle
     * has finished.
     */
    public void setAnalyzeRect(Rect rect) {
        mAnalyzeRectLock.lock();
        try {
            mAnalyzeRect = rect;
        } finally {
            mAnalyzeRectLock.unlock();
        }
    }

    public Rect getAnalyzeRect() {
        return mAnalyzeRect != null ? new Rect(mAnalyzeRect) : null;
    }

    @Override
    public void run() {
        // The looper must be prepared before AnalyzeHandler is built so that the handler binds to
        // this thread's queue. analyze() and quit() need mHandler, so they depend on run() having
        // reached this point.
        Looper.prepare();
        mHandler = new AnalyzeHandler();
        mIsRunning = true;
        Looper.loop();
    }

    /**
     * Messages already queued run first, so a pending frame is decoded before the looper stops;
     * join() then blocks the caller until run() returns.
     */
    public void quit() {
        Message.obtain(mHandler, MsgQuitRequest).sendToTarget();
        try {
            join();
        } catch (InterruptedException e) {
            Timber.w(e);
        }
    }

    /**
     * Frames that arrive while a decode is in progress are dropped rather than queued. Width and
     * height travel in arg1 and arg2, and the frame bytes travel in obj.
     */
    public void analyze(byte[] data, int width, int height) {
        if (!mIsAnalyzing) {
            Message.obtain(mHandler, MsgAnalyzeRequest, width, height, data).sendToTarget();
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    private class AnalyzeHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MsgAnalyzeRequest: {
                    mIsAnalyzing = true; //QRCodeCaptureActivity.onPreviewFrameから連続して呼ばれる可能性があるため
                    byte[] data = (byte[]) message.obj;
                    // With no rectangle set yet, the frame is discarded and the busy flag is
                    // cleared so that later frames are accepted.
                    if (mAnalyzeRect == null) {
                        mIsAnalyzing = false;
                        break;
                    }
                    mAnalyzeRectLock.lock();
                    try {
                        //オーバーレイの四角の部分のみ解析
                        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                                data, message.arg1, message.arg2,
                                mAnalyzeRect.left, mAnalyzeRect.top, mAnalyzeRect.width(), mAnalyzeRect.height(),
                                false
                        );
                        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                        // A frame with no readable code throws one of the caught exceptions, so no
                        // result message is posted for it.
                        Result result = mReader.decode(bitmap);
                        String text = result.getText();
                        Message msg = Message.obtain(mActivityHandler, QRCodeCaptureActivity.MsgAnalyzeComplete, text);
                        if (msg != null) {
                            msg.sendToTarget();
                        }
                    } catch (NotFoundException | ChecksumException | FormatException | RuntimeException e) {
                    } finally {
                        // Resetting the reader in finally lets each frame start from a clean
                        // decoder, whether the decode succeeded or failed.
                        mReader.reset();
                        mIsAnalyzing = false;
                        mAnalyzeRectLock.unlock();
                    }
                    break;
                }
                case MsgQuitRequest:
                    mIsRunning = false;
                    Looper.myLooper().quit();
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }
}
