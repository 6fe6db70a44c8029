/*
 * Turns each incoming FCM message into a system notification built from the data payload's title
 * and content entries. On Android O and later it registers the maximum-importance channel101
 * before posting, since a notification on those versions needs an existing channel. Every
 * notification is posted under id 1, so a new message replaces the one already shown.
 */
package com.telbero.android.app11675

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessegingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        if (remoteMessage.data != null) {
            sendNotification(remoteMessage)
        }
    }

    private fun sendNotification(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        val title = data["title"]
        val content = data["content"]
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Re-creating an existing channel id does not add a second channel, so this step runs on
        // every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(
                    "channel101",
                    "Default channel",
                    NotificationManager.IMPORTANCE_MAX
                )
            notificationChannel.description = "FCM"
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // Missing title or content keys give null text. setAutoCancel(false) keeps the
        // notification in place after it is tapped.
        val notificationBuilder =
            NotificationCompat.Builder(this, "channel101")
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.logo)
                .setAutoCancel(false)
        val notification = notificationBuilder.build()
        notificationManager.notify(1, notification)
    }
}
