/*
 * A Preference row with a custom layout: its checkbox mirrors and writes the stored analytics
 * opt-in, and its summary shows an HTML string with tappable links. The value lives in PrefUtils
 * rather than in this Preference, so every bind reads it again.
 */
package jp.wellavio.remotelinkfiles.ui.setting

import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.TextView

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import jp.wellavio.remotelinkfiles.R
import jp.wellavio.remotelinkfiles.utils.PrefUtils
import jp.wellavio.remotelinkfiles.utils.Utils

import timber.log.Timber

class CustomPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : Preference(context, attrs, defStyleAttr) {
    init {
        layoutResource = R.layout.view_pref_analytics
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        // The safe casts mean that if a layout lacks one of these views, that part is skipped
        // instead of crashing.
        val checkBox = holder?.findViewById(R.id.checkBox) as? CheckBox
        checkBox?.isChecked = PrefUtils.loadAnalytics()
        checkBox?.setOnClickListener { _ ->
            Timber.d("check!!!!")
            // The CheckBox has already toggled when the click listener runs, so isChecked is the
            // new value being saved.
            PrefUtils.saveAnalytics(checkBox.isChecked)
        }

        (holder?.findViewById(R.id.summary) as? TextView)?.apply {
            // Without this, links in the HTML render but do not respond to taps.
            this.movementMethod = LinkMovementMethod.getInstance()
            this.text = Html.fromHtml(Utils.getString(R.string.preference_item_analytics))
        }
    }
}
