/*
 * Starts the app in a fixed order. The generated Hilt base runs first in super.onCreate(), then
 * ReferrerStore is given the application, and only on Android O and later is the single
 * notification channel registered.
 */
package com.sellalin.smartcleaner;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.smart.utilitty.clean.R;
import com.smart.utilitty.clean.ReferrerStore;

import dagger.hilt.android.HiltAndroidApp;

/**
 * The application: it holds the Hilt component, asks for the install referrer and creates the
 * notification channel that NotificationReceiver posts to.
 */
@HiltAndroidApp(Application.class)
public class CleanerApp extends Hilt_CleanerApp {

  @Override
  public void onCreate() {
    // Must run before anything else here, because the Hilt base class builds and injects the
    // application component in its own onCreate.
    super.onCreate();
    ReferrerStore.INSTANCE.init(this);
    // Channels exist only from API 26. On older devices nothing is registered, and notifications
    // are posted without one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The package name is the channel id that NotificationReceiver uses.
      NotificationChannel channel = new NotificationChannel(
          getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
      // Creating a channel whose id already exists updates its name instead of adding a second
      // one, so repeating this on every start is harmless.
      getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
  }
}
