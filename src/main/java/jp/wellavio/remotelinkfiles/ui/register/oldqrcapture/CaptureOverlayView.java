/*
 * Draws the scan guide over the camera preview: it dims everything outside the finder rectangle,
 * outlines the rectangle and writes the guidance text turned a quarter turn. Until a finder
 * rectangle is set, it draws only what the base View draws.
 */
package jp.wellavio.remotelinkfiles.ui.register.oldqrcapture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import jp.wellavio.remotelinkfiles.R;

public class CaptureOverlayView extends View {

    /**
     * Set by the activity in view pixels, matching the size of the surface view.
     */
    private android.graphics.Rect mFinderRect;

    public CaptureOverlayView(Context context) {
        super(context);
    }

    public CaptureOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFinderRect(android.graphics.Rect rect) {
        mFinderRect = rect;
    }

    public android.graphics.Rect getFinderRect() {
        return mFinderRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is set only after the camera preview size is known, so early draws skip
        // the overlay.
        if (mFinderRect == null) {
            super.onDraw(canvas);
            return;
        }
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();

        //スキャン範囲外を暗くする
        Paint paint = new Paint();
        paint.setColor(0x80404040);
        // Four strips cover the area outside the finder: the full-height left strip, the strip
        // above the finder, the full-height right strip and the strip below the finder.
        canvas.drawRect(0, 0, (float) mFinderRect.left, (float) canvasHeight, paint);
        canvas.drawRect((float) mFinderRect.left, 0f, (float) mFinderRect.right, (float) mFinderRect.top, paint);
        canvas.drawRect((float) mFinderRect.right, 0f, (float) canvasWidth, (float) canvasHeight, paint);
        canvas.drawRect((float) mFinderRect.left, (float) mFinderRect.bottom, (float) mFinderRect.right, (float) canvasHeight, paint);

        //スキャン範囲の矩形を描く 半透明の線
        paint.setColor(0xff0000ff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        // The alpha is set after the colour because setColor also sets alpha; the result is a
        // half-transparent blue outline.
        paint.setAlpha(128);
        canvas.drawRect(mFinderRect, paint);

        //ガイダンスの描画準備
        Matrix matrix = new Matrix();
        // setMatrix replaces the canvas transform, so a point (x, y) lands on the screen at (y,
        // -x). The text therefore runs from bottom to top, and each new line moves to the right.
        matrix.setRotate(-90f);
        canvas.setMatrix(matrix);

        Paint guidancePaint = new Paint();
        guidancePaint.setAntiAlias(true);
        guidancePaint.setTextSize(getContext().getResources().getDimension(R.dimen.old_qr_guidance_text_size));
        guidancePaint.setColor(0xffffffff);

        String[] strArray = getContext().getString(R.string.capture_notice).split("\n");

        Rect out = new Rect();
        float lineOffset = 0f;
        for (String string : strArray) {
            guidancePaint.getTextBounds(string, 0, string.length(), out);
            // The screen x position is midway between the finder's right edge and the view's right
            // edge. The x argument centres the text vertically: with height 1080 and text width
            // 400, x = 340 - 1080 = -740, so the text covers screen y from 740 up to 340.
            canvas.drawText(string, (canvasHeight - out.width()) / 2f - canvasHeight, (mFinderRect.right + canvasWidth) / 2f + lineOffset, guidancePaint);
            lineOffset += out.height();
        }
    }
}
