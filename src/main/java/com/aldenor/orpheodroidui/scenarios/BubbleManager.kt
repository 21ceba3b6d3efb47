/*
 * Posts one notification per push on the "bubbles" channel; tapping it opens the given intent and
 * dismisses it. A counter gives each push its own notification id and PendingIntent request code,
 * so earlier notifications and their intents stay separate. On Android 8 and later the channel is
 * created on every push. A null context makes push do nothing.
 */
package com.aldenor.orpheodroidui.scenarios

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.toBitmap
import com.aldenor.orpheodroidui.R

/** Tells the user of an event with a notification that opens a screen when tapped. */
class BubbleManager {

    /**
     * Starts at 0 for each BubbleManager and grows by one per push.
     */
    private var notificationId = 0

    fun push(context: Context?, text: String, drawable: Drawable, intent: Intent) {
        context ?: return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT))
        }
        // A distinct request code per push keeps FLAG_UPDATE_CURRENT from replacing the extras of
        // an earlier notification's intent.
        val pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.unlocked)
            .setLargeIcon(drawable.toBitmap())
            .setContentText(text)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        // Post-increment: the first push uses id 0, the next id 1, so no earlier notification is
        // replaced.
        manager.notify(notificationId++, notification)
    }

    companion object {
        private const val CHANNEL = "bubbles"

        /**
         * Seen from Java as BubbleManager.getInstance(); one counter serves every push made
         * through it.
         */
        @JvmStatic
        val instance = BubbleManager()
    }
}
