/*
 * Posts grouped notifications. Each call first posts or refreshes a group summary for the channel,
 * then posts a new child notification in the same group. Both builders come from
 * notificationBuilder, so they share the same channel and colour, and setGroup with the channel id
 * links them. The summary id is fixed per channel, while each child gets a random id, so repeated
 * calls stack children under one summary.
 */
package jp.wellavio.remotelinkfiles.utils

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import java.util.Random

import jp.wellavio.remotelinkfiles.R

import timber.log.Timber

object NotificationUtil {

    fun showNotification(
        context: Context,
        title: String,
        text: String,
        pendingIntent: PendingIntent?,
        channelInfo: NotificationChannelInfo = NotificationChannelInfo.DEFAULT,
        @DrawableRes iconRes: Int = R.drawable.ic_push,
        @ColorRes colorRes: Int = R.color.colorPrimary,
        builder: NotificationCompat.Builder.() -> Unit = {}
    ) {
        val childBuilder = notificationBuilder(context, channelInfo, colorRes)
        // The summary is posted before the child. Its id repeats for each channel, so this call
        // replaces the earlier summary instead of adding another one.
        showBundleNotification(context, title, channelInfo, iconRes, colorRes)
        childBuilder.apply {//子要約通知
            Timber.d("child:${channelInfo.channelId}")
            setGroup(channelInfo.channelId)
            setContentTitle(title)
            setContentText(text)
            setStyle(NotificationCompat.BigTextStyle().bigText(text))
            pendingIntent?.let { setContentIntent(it) }
            setAutoCancel(true)
            setSmallIcon(iconRes)
            // The caller's block runs last, so it can override any setting above, for example with
            // setAutoCancel(false); the default block changes nothing.
            builder()
        }
        //適当なID
        val id = Random().nextInt()
        //システムに通知を表示する
        val notificationManager = NotificationManagerCompat.from(context)
        // A random int id means children normally do not replace one another.
        notificationManager.notify(id, childBuilder.build())
    }

    /**
     * バンドル通知を出す
     * @param title 要約テキスト
     * @param iconRes サマリアイコン
     * @param colorRes アイコンカラー
     */
    private fun showBundleNotification(
        context: Context,
        title: String,
        channelInfo: NotificationChannelInfo,
        @DrawableRes iconRes: Int,
        @ColorRes colorRes: Int
    ) {
        val systemService = context.getSystemService(NotificationManager::class.java)
        //親要約通知
        val summaryNotification = notificationBuilder(context, channelInfo, colorRes).apply {
            setStyle(NotificationCompat.BigTextStyle().setSummaryText(title))
            setSmallIcon(iconRes)
            setGroup(channelInfo.channelId)
            setGroupSummary(true)//これを有効にすると要約通知になる
            setAutoCancel(true)
        }.build()
        //要約通知のIDはチャンネルIDのハッシュコードにする
        Timber.d("parent:${channelInfo.channelId}")
        // getSystemService may return null; in that case the summary is skipped, but the child is
        // still posted.
        systemService?.notify(channelInfo.channelId.hashCode(), summaryNotification)
    }

    /**
     * A builder on the channel (RLFApplication creates the channels), with the icon colour.
     */
    private fun notificationBuilder(
        context: Context,
        channelInfo: NotificationChannelInfo,
        @ColorRes colorRes: Int
    ): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, channelInfo.channelId)
            .setColor(ContextCompat.getColor(context, colorRes))
    }
}
