/*
 * Feeds two data messages to the messaging service and checks that they leave a single
 * notification, on channel101, showing the second message's title and content.
 */
package com.telbero.android.app11675

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * Builds a data-only message: title and content travel as data entries, so the notification
     * shown must be the one the service builds in onMessageReceived.
     */
    private fun message(title: String, content: String) =
        RemoteMessage.Builder("000000000000@fcm.googleapis.com")
            .addData("title", title)
            .addData("content", content)
            .build()

    @Test
    fun eachMessageReplacesTheNotificationWithItsTitleAndContent() {
        // The service is built and created as Android would, so it has a context for the
        // notification manager.
        val service = Robolectric.buildService(MyFirebaseMessegingService::class.java).create().get()
        val notifications = shadowOf(
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        )

        service.onMessageReceived(message("Sale", "20% off all food"))
        service.onMessageReceived(message("Order shipped", "Your parcel is on its way"))

        // One notification after two messages means both were posted under the same id and the
        // second replaced the first; that id is 1, as the lookup below uses.
        assertEquals(1, notifications.size())
        val notification = notifications.getNotification(1)
        assertEquals("channel101", notification.channelId)
        assertEquals("Order shipped", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Your parcel is on its way", notification.extras.getString(Notification.EXTRA_TEXT))
    }
}
