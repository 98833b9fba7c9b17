/*
 * Posts a notification whose text comes from the intent's "notification" extra and whose tap opens
 * WelcomeActivity. Broadcasts that lack that extra or arrive without a context are ignored.
 */
package com.sellalin.smartcleaner.system

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.sellalin.smartcleaner.ui.WelcomeActivity
import com.smart.utilitty.clean.R

class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || !intent.hasExtra(EXTRA_NOTIFICATION)) return
        // The extra can exist yet hold no string. In that case note is null and the notification
        // has no body text.
        val note: String? = intent.getStringExtra(EXTRA_NOTIFICATION)
        if (context == null) return
        val appIntent = Intent(context, WelcomeActivity::class.java)
        // A fixed request id with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras each time. Android 12 and later require the mutability to be stated.
        val pendingIntent = PendingIntent.getActivity(
            context, REQUEST_ID, appIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The package name is used as the channel id, so on Android 8 and later a channel with
        // that id must exist for the notification to appear.
        val builder = NotificationCompat.Builder(context.applicationContext, context.packageName)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(note)
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .notify(NOTIFICATION_ID, notification)
    }

    companion object {
        const val EXTRA_NOTIFICATION = "notification"
        /**
         * Because this id is fixed, each new broadcast replaces the notification still on screen
         * rather than adding another.
         */
        const val NOTIFICATION_ID = 501
        const val REQUEST_ID = 1
    }
}
