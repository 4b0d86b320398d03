/*
 * Base for the app's activities. It stamps the last access time on creation and on stop, and when
 * a recreated activity finds the app idle too long it sends the user back to TopActivity. It also
 * opens the help manual page when the help menu item is chosen.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.Consts;
import jp.wellavio.remotelinkfiles.service.MusicControl;
import jp.wellavio.remotelinkfiles.ui.top.TopActivity;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity {

    // -----------------------------------------------------------------------------------------
	// Const
	//

	protected static final int MENU_ID_HELP = 2351;
    // -----------------------------------------------------------------------------------------
	// Field
	//

	protected String anchor = "";


    // -----------------------------------------------------------------------------------------
    // Override Methods
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system is recreating this activity, the only case that
        // checks the idle limit. The check runs before the stamp below overwrites the previous
        // access time.
        if(savedInstanceState!=null) {
            goTopIfLimited();
        }
        PrefUtils.saveLastAccessDate();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PrefUtils.saveLastAccessDate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help is opened, and the item still goes on to the superclass handling.
        if (item.getItemId() == MENU_ID_HELP) {
            callHelp();
        }
        return super.onOptionsItemSelected(item);
    }


    // -----------------------------------------------------------------------------------------
    // Private Methods
    //
    private boolean goTopIfLimited(){
        if(this instanceof TopActivity){
            // topActivityの場合は動作しない
            return false;
        }
        // Goes to the top screen only when the music service is not running and the last access
        // plus six hours is already past, e.g. stamped at 10:00 and restored at 17:00. CLEAR_TOP
        // removes activities above an existing TopActivity in the task.
        if(!MusicControl.isServiceWorking(getApplicationContext())
                && PrefUtils.loadLastAccessDate().plusHours(6).isBeforeNow()){

            Timber.d("goTopIfLimited");
            Intent intent = new Intent(this, TopActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return false;
    }


    // -----------------------------------------------------------------------------------------
    // New Methods
    //

    protected void callHelp() {
        callHelp(null);
    }

    protected void callHelp(String anchor) {
        // A null anchor falls back to the field, whose default empty string leaves the plain
        // manual URL.
        if(anchor==null){
            anchor = this.anchor;
        }
        String url = Consts.getManualUrl() + anchor;

        Intent intent = new Intent(this, CommonWebViewActivity.class);
        intent.putExtra("KEY_TITLE", Utils.getString(R.string.menu_manual));
        intent.putExtra("KEY_URL", url);

        startActivity(intent);
    }


}
