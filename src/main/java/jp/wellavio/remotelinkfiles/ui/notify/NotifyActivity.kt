/*
 * Hosts the notification screen. It reads a LoginItemData extra from the launching intent and
 * places a NotifyFragment built from it in the container. It does the same whenever a new intent
 * reaches the running instance, and the home arrow closes the activity.
 */
package jp.wellavio.remotelinkfiles.ui.notify

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import jp.wellavio.remotelinkfiles.R
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData

class NotifyActivity : AppCompatActivity() {

    companion object {
        const val KEY_LOGIN_ITEM_DATA : String = "LOGIN_ITEM_DATA"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notify_activity)
        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragment, and replacing it here would discard that fragment's state.
        if (savedInstanceState == null) {
            intent.getSerializableExtra(KEY_LOGIN_ITEM_DATA)?.let {
                replaceFragment(it as LoginItemData)
            }
        }
        // Apply Header
        supportActionBar?.apply {
            title = getString(R.string.sheet_action_login_notification)
            // キャンセルボタン設定
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Home finishes the activity instead of navigating up a back stack.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.also {
            it.getSerializableExtra(KEY_LOGIN_ITEM_DATA)?.also { setData ->
                replaceFragment(setData as LoginItemData)
            }
        }
    }

    private fun replaceFragment(value: LoginItemData) {
        // commitNow applies the replacement synchronously, so the new fragment is attached before
        // this method returns.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, NotifyFragment.newInstance(value)).commitNow()
    }


}
