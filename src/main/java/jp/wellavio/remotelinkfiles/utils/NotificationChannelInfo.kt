/*
 * Maps notification channel ids to their display names, which are resolved from string resources
 * when requested.
 */
package jp.wellavio.remotelinkfiles.utils

import android.content.Context

import androidx.annotation.StringRes

import jp.wellavio.remotelinkfiles.R

enum class NotificationChannelInfo(
    val channelId: String,
    @StringRes private val channelNameResId: Int
) {

    DEFAULT("default_channel", R.string.channel_id_nas),
    ;

    fun channelName(context: Context): String = context.getString(channelNameResId)

    companion object {
        // An unknown id falls back to DEFAULT; because DEFAULT is the only entry, every call
        // returns it.
        fun of(channelId: String) = values().find { it.channelId == channelId } ?: DEFAULT
    }
}
