/*
 * Builds the ongoing notification for the sync service. From API 26 on, where a builder needs a
 * channel id, it first creates a minimum-importance channel.
 */
package fm.laurel.sencrypt

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

object Notifications {
    private const val CHANNEL = "sync"

    /** The notification PollService shows while it runs in the foreground. */
    fun ongoing(ctx: Context): Notification {
        // Runs on every call; recreating a channel with the same id and values changes nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            ctx.getSystemService(NotificationManager::class.java)
                ?.createNotificationChannel(NotificationChannel(CHANNEL, "Receiving messages", NotificationManager.IMPORTANCE_MIN))
        }
        @Suppress("DEPRECATION")
        val b = if (Build.VERSION.SDK_INT >= 26) Notification.Builder(ctx, CHANNEL) else Notification.Builder(ctx)
        return b.setSmallIcon(android.R.drawable.stat_notify_sync).setContentTitle("Sencrypt").setContentText("Receiving messages").setOngoing(true).build()
    }
}
