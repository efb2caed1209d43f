/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification.
 * onMessageReceived passes the message to sendNotification, which drops messages without a
 * notification payload. Otherwise it builds a tap intent that opens SchemeActivity carrying the
 * data payload's deeplink value. When the payload has an image URL, it fetches it through
 * downloadBitmap and shows it as a big picture and large icon. On Android O and later it registers
 * the "default" channel the builder targets before posting, and every notification is posted under
 * the same id.
 */
package leg.bc.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import bc.leg.us.R

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.io.InputStream
import java.net.URL

import leg.bc.learnenglishgrammar.activity.scheme.SchemeActivity

class MyFirebaseMessagingService() : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.data

        sendNotification(remoteMessage)

    }

    /**
     * Reads the URL's content and decodes it as a bitmap. Any exception, including content that is
     * not an InputStream, gives null. BitmapFactory.decodeStream also returns null for data it
     * cannot decode.
     */
    fun downloadBitmap(url: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val `in`: InputStream
            `in` = URL(url).getContent() as InputStream
            bitmap = BitmapFactory.decodeStream(`in`)
            `in`.close()
        } catch (e: Exception) {
            bitmap = null
        }

        return bitmap
    }

    fun sendNotification(message:RemoteMessage) {
        val notification = message.notification
        if (notification==null) return
        val intent = Intent(this, SchemeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // If the data payload has no deeplink key, the extra is stored as null.
        intent.putExtra("deeplink",message.data["deeplink"])
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. FLAG_UPDATE_CURRENT gives one
        // not yet sent this message's deeplink.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, "default")
        notificationBuilder.setSmallIcon(R.drawable.ic_small_notification)
        notificationBuilder.setContentTitle(notification.title)
        notificationBuilder.setContentText(notification.body)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setSound(defaultSoundUri)
        notificationBuilder.setContentIntent(pendingIntent)
        // Runs only when the notification carries an image URL. bigLargeIcon(null) hides the large
        // icon while the picture is expanded, so the bitmap appears as an icon only in the
        // collapsed form.
        notification.imageUrl?.let {
            val bitmap = downloadBitmap(it.toString())
            val style = NotificationCompat.BigPictureStyle()
            style.bigPicture(bitmap)
            style.bigLargeIcon(null)
            notificationBuilder.setStyle(style)
            notificationBuilder.setLargeIcon(bitmap)
        }

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26. Calling this again with the same "default"
        // id does not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel("default",
                "default", NotificationManager.IMPORTANCE_DEFAULT))
        }

        // Because the id is always 0, each new message replaces any notification this service
        // posted earlier.
        notificationManager.notify(0, notificationBuilder.build())
    }

}
