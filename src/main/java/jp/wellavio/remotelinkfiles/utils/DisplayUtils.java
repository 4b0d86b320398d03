/*
 * Display helpers, all static and stateless: px/dp/sp conversion from the display density, text
 * fitting and measurement with Paint, locking the activity to its current rotation, the
 * keep-screen-on flag, display size queries, rotating a bitmap by its EXIF value, and an EGL query
 * for the largest pbuffer width. The text-fitting path is setTextSize, which
 * TextSizeOnGlobalLayoutListener calls after layout, when the TextView has a real width.
 */
package jp.wellavio.remotelinkfiles.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.TextView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import jp.wellavio.remotelinkfiles.RLFApplication;

import timber.log.Timber;

/**
 * Utility for display
 */
public class DisplayUtils {

    public static float convertPx2Dp(Context context, float px) {
        // A null context falls back to the application instance, so the device density is still
        // used; e.g. with density 2.0, 100 px becomes 50 dp.
        final Context c = context != null ? context : RLFApplication.getInstance();

        final float scale = c.getResources().getDisplayMetrics().density;
        return px / scale;
    }

    public static float convertDp2Px(Context context, float dp) {
        final Context c = context != null ? context : RLFApplication.getInstance();

        final float scale = c.getResources().getDisplayMetrics().density;
        return dp * scale;
    }

    public static float convertPx2Sp(Context context, float px) {
        final Context c = context != null ? context : RLFApplication.getInstance();

        // scaledDensity includes the user's font scale, so sp results differ from dp results when
        // the system font size is changed.
        final float scale = c.getResources().getDisplayMetrics().scaledDensity;
        return px / scale;
    }

    public static float convertSp2Px(Context context, float sp) {
        final Context c = context != null ? context : RLFApplication.getInstance();

        final float scale = c.getResources().getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

    /**
     * Starts at textSize and lowers it by 1 px while the longest line is at least optWidth wide.
     * It stops at minTextSize even if the text still doesn't fit, and returns a size that already
     * fits unchanged.
     */
    public static float getAdjustTextSize(float optWidth, String text, float textSize, float minTextSize) {
        Paint paint = new Paint();

        String textLineMax = "";
        String[] lines = text.split("\n");
        for (String line : lines) {
            // The longest line is picked by character count, not by measured width; ">=" keeps the
            // last of several equally long lines.
            if (line.length() >= textLineMax.length()) {
                textLineMax = line;
            }
        }

        paint.setTextSize(textSize);
        // E.g. optWidth 200 and a line measuring 230 at size 42: the size drops by one per step
        // until the line measures under 200 or the size reaches the minimum.
        while( optWidth <= paint.measureText(textLineMax) ){
            textSize--;
            paint.setTextSize(textSize);
            if (textSize <= minTextSize) {
                break;
            }
        }
        return textSize;
    }

    public static void setAdjustTextSize(String filename, TextView textView) {
        setAdjustTextSize(filename, textView, 42, 20);
    }

    public static void setAdjustSubTextSize(String filename, TextView textView) {
        setAdjustTextSize(filename, textView, 36, 20);
    }

    public static void setAdjustTextSize(String filename, TextView textView, int textSize, int minSize) {
        textView.setText(filename);
    }

    static void setTextSize(TextView textView, String filename, int textSizeStart, int minSize) {
        // The view must be laid out first: with a width of 0 the loop condition is always true and
        // the size falls to minSize. The result is applied in pixels, not sp.
        float optWidth = textView.getWidth();
        float size = getAdjustTextSize(optWidth, filename, textSizeStart, minSize);
        textView.setText(filename);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public static float measureTextWidth(float textSize, String value) {
        if (value == null) {
            return 0;
        }

        Paint paint = new Paint();
        paint.setTextSize(textSize);

        return paint.measureText(value);
    }

    public static float measureTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // fm.top is negative (above the baseline), so top-to-bottom covers the font's full extent,
        // which is taller than ascent plus descent.
        return Math.abs(fm.top) + fm.bottom;
    }

    /**
     * 画面向きの固定.
     *
     * @param activity Activity
     */
    public static void lockOrientation(final Activity activity){
        Display dsp = activity.getWindowManager().getDefaultDisplay();

        // Rotation alone can't tell portrait from landscape on every device, so it is combined
        // with the display's shape (width <= height means portrait).
        int oldOrientation = dsp.getRotation();
        Point dspsize = new Point();
        dsp.getSize(dspsize);

        // LANDSCAPE is the result left for any combination that none of the branches below
        // changes.
        int requestOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        switch (oldOrientation) {
            // Rotation 0 or 180: portrait shape gives PORTRAIT for 0 and REVERSE_PORTRAIT for 180;
            // landscape shape gives REVERSE_LANDSCAPE for 180 and keeps LANDSCAPE for 0.
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (dspsize.x <= dspsize.y) {
                    if (oldOrientation == Surface.ROTATION_0) {
                        requestOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else {
                        requestOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    }
                } else if (oldOrientation != Surface.ROTATION_0) {
                    requestOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
            // Rotation 90 or 270: portrait shape gives REVERSE_PORTRAIT for 90 and PORTRAIT for
            // 270; landscape shape keeps LANDSCAPE for 90 and gives REVERSE_LANDSCAPE for 270.
            default:
                if (dspsize.x <= dspsize.y) {
                    if (oldOrientation == Surface.ROTATION_90) {
                        requestOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    } else {
                        requestOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                } else if (oldOrientation != Surface.ROTATION_90) {
                    requestOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
        }

        activity.setRequestedOrientation(requestOrientation);
    }

    /**
     * 画面向きの固定解除
     * @param activity Activity
     */
    public static void unlockOrientation(final Activity activity) {
        // UNSPECIFIED hands orientation back to the system, undoing lockOrientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * 横向きかの判定処理
     * @param context Context
     * @return true; landscape, else; other
     */
    public static boolean isLandscape(final Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void setDisableScreenAutoPowerOFF(Activity activity, boolean isEnable){
        if(isEnable){
            //画面がオンになっている状態を維持
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            //画面オンの維持を解除
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static Point GetDspSize(Activity activity, boolean IsRealSize)
    {
        Display dsp = activity.getWindowManager().getDefaultDisplay();
        Point dspsize = new Point();

        // True gives the full physical size including system bars; false gives the area available
        // to the app.
        if(IsRealSize == true) {
            dsp.getRealSize(dspsize);
        }else{
            dsp.getSize(dspsize);
        }

        return dspsize;
    }

    public static Point GetRealDspSize(Activity activity)
    {
        Display dsp = activity.getWindowManager().getDefaultDisplay();
        Point dspsize = new Point();

        dsp.getRealSize(dspsize);
        return dspsize;
    }

    public static Bitmap OrientationBitmapByExifData(Bitmap bmp, int ori) {
        Matrix mat = new Matrix();
        // Only the three rotate values change the matrix. Normal, mirrored, transposed and unknown
        // values leave it as identity, so the bitmap is returned unrotated.
        switch (ori) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                mat.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                mat.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                mat.postRotate(270);
                break;
            default:
                break;
        }

        // filter true smooths the pixels when they are resampled by the rotation.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
    }

    private static final int MAX_BITMAP_LENGTH = 6000;

    /**
     * Returns the largest pbuffer width capped at 6000, and 0 when EGL can't be loaded; e.g. 8192
     * becomes 6000 while 4096 stays 4096.
     */
    public static int getMaximumTextureSize() {
        int max;
        try {
            max = _getMaximumTextureSize();
        } catch (LinkageError e) {
            // no EGL library (the desktop host): no known limit
            Timber.w(e);
            max = 0;
        }

        // 6000で制限する
        if (max >= MAX_BITMAP_LENGTH) {
            max = MAX_BITMAP_LENGTH;
        }

        return max;
    }

    /**
     * Initializes the default EGL display, reads the configuration count, fetches that many
     * configs, keeps the largest EGL_MAX_PBUFFER_WIDTH among them, then terminates the display.
     */
    private static int _getMaximumTextureSize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] vers = new int[2];
        egl.eglInitialize(dpy, vers);

        // 全コンフィグを取得し、最大のPbuffer幅を探す
        int[] totalConfigurations = new int[1];
        // The first call passes a null array with size 0 only to learn how many configurations
        // exist, so the array below can be sized.
        egl.eglGetConfigs(dpy, null, 0, totalConfigurations);
        int configCount = totalConfigurations[0];
        EGLConfig[] configs = new EGLConfig[configCount];
        egl.eglGetConfigs(dpy, configs, configCount, totalConfigurations);

        int[] textureSize = new int[1];
        int maxTextureSize = 0;
        // Loops over totalConfigurations[0] as written by the second call, the number of configs
        // actually returned.
        for (int i = 0; i < totalConfigurations[0]; i++) {
            egl.eglGetConfigAttrib(dpy, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);
            int size = textureSize[0];
            if (maxTextureSize < size) {
                maxTextureSize = size;
            }
            Timber.i("GLHelper", Integer.toString(size));
        }

        egl.eglTerminate(dpy);

        Timber.i("GLHelper", "Maximum GL texture size: " + Integer.toString(maxTextureSize));
        return maxTextureSize;
    }
}
