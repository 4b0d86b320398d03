package jp.wellavio.remotelinkfiles.common.widget;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProvider;

/**
 * Base of the full-screen viewers (pictures, video): hides and shows the system bars, keeps the
 * state of the bars over a recreation (BaseFullScreenViewModel) and keeps the screen on while
 * asked to.
 */
public abstract class BaseFullscreenActivity extends BaseActivity {

    /** the bars hidden; a swipe from an edge shows them for a moment */
    private static final int FLAGS_HIDDEN = View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private BaseFullScreenViewModel fullScreenViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreenViewModel = new ViewModelProvider(this).get(BaseFullScreenViewModel.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applySystemUiFlags();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // a dialog or the shade may have brought the bars back
        if (hasFocus) {
            applySystemUiFlags();
        }
    }

    /**
     * @param show true: status and navigation bars shown, false: hidden
     */
    protected void showSystemUi(boolean show) {
        fullScreenViewModel.setMSystemUiFlags(show ? View.SYSTEM_UI_FLAG_VISIBLE : FLAGS_HIDDEN);
        applySystemUiFlags();
    }

    protected void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void applySystemUiFlags() {
        getWindow().getDecorView().setSystemUiVisibility(fullScreenViewModel.getMSystemUiFlags());
    }
}
