package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen;

import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import jp.wellavio.remotelinkfiles.R;

/**
 * The Cast framework's expanded controller (CastOptionsProvider names it for the media
 * notification and the mini controller), with the Cast button in its toolbar.
 */
public class ChromecastControllerActivity extends ExpandedControllerActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_chromecast_controller, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }
}
