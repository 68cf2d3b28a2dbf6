/*
 * Builds the foreground notifications for offline downloads: an ongoing progress notification that
 * sums up all download states, plus one-off failed and completed notices. All three share
 * newNotificationBuilder, which applies the icon, the channel, an optional title, the tap intent
 * and expandable text.
 */
package com.bitmovin.player.offline

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.bitmovin.player.offline.options.OfflineOptionEntryState
import com.bitmovin.player.offline.service.BitmovinDownloadState
import com.google.android.exoplayer2.ui.R

internal object OfflineNotifications {
    /**
     * Zero marks "no title", so newNotificationBuilder skips setContentTitle.
     */
    private const val noTitleResId = 0

    @JvmStatic
    fun buildProgressNotification(context: Context, smallIconResId: Int, channelId: String, intent: PendingIntent?,
                                          contentText: String?, downloadStates: Array<BitmovinDownloadState>,
                                          notReadyCount: Int): Notification {
        var totalPercentage = 0.0f
        var isDownloading = false
        var isRemoving = false
        var downloadingCount = 0
        var isIndeterminate = true
        var isAnyDownloaded = false

        for (state in downloadStates) {
            // Finished and failed entries count toward neither the progress nor the downloading
            // count.
            if (state.state == OfflineOptionEntryState.DOWNLOADED || state.state == OfflineOptionEntryState.FAILED) {
                continue
            }

            if (state.state == OfflineOptionEntryState.DELETING) {
                isRemoving = true
                continue
            }

            // A percentage of -1 means unknown, so such an entry adds to the count but not to the
            // sum.
            if (state.downloadedPercentage != -1) {
                totalPercentage += state.downloadedPercentage.toFloat()
                isIndeterminate = false
            }

            if (state.downloadedBytes > 0) {
                isAnyDownloaded = true
            }

            downloadingCount++
            isDownloading = true
        }

        var titleResId = noTitleResId
        // Downloading wins over removing when both occur.
        if (isDownloading) {
            titleResId = R.string.exo_download_downloading
        } else if (isRemoving) {
            titleResId = R.string.exo_download_removing
        }

        val builder = newNotificationBuilder(context, smallIconResId, channelId, intent, contentText, titleResId)
        val max: Int
        val current: Int
        val indeterminate: Boolean
        if (isDownloading) {
            // Count all notReady files as having progress of 100%
            current = ((totalPercentage + notReadyCount * 100) / (downloadingCount + notReadyCount)).toInt()
            max = 100
            // The bar spins only when no entry reported a percentage yet some bytes have arrived.
            // Otherwise a fixed bar is drawn at the computed average.
            indeterminate = isIndeterminate && isAnyDownloaded
        } else {
            // No ongoing downloads, show an indeterminate empty progress
            max = 100
            current = 0
            indeterminate = true
        }

        builder.setProgress(max, current, indeterminate)
        // Ongoing keeps the progress notice from being swiped away, and no timestamp is shown.
        builder.setOngoing(true)
                .setShowWhen(false)
        return builder.build()
    }

    @JvmStatic
    fun buildFailedNotification(context: Context, smallIconResId: Int, channelId: String, intent: PendingIntent?, contentText: String?): Notification {
        val builder = newNotificationBuilder(context, smallIconResId, channelId, intent, contentText, R.string.exo_download_failed)
        return builder.build()
    }

    @JvmStatic
    fun buildCompletedNotification(context: Context, smallIconResId: Int, channelId: String, intent: PendingIntent?, contentText: String?): Notification {
        val builder = newNotificationBuilder(context, smallIconResId, channelId, intent, contentText, R.string.exo_download_completed)
        return builder.build()
    }

    private fun newNotificationBuilder(context: Context, smallIconResId: Int, channelId: String, intent: PendingIntent?, contentText: String?, titleResId: Int): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(context, channelId).setSmallIcon(smallIconResId)
        if (titleResId != noTitleResId) {
            builder.setContentTitle(context.resources.getString(titleResId))
        }

        if (intent != null) {
            builder.setContentIntent(intent)
        }

        // Text goes in through BigTextStyle only, and no separate setContentText call is made.
        contentText?.let {
            builder.setStyle(NotificationCompat.BigTextStyle()
                    .bigText(it))
        }
        return builder
    }
}
