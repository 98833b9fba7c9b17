package com.smart.utilitty.clean;

import android.app.Activity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

/**
 * Creates and keeps the Hilt activity component of one activity.
 */
public class ActivityComponentHolder extends ActivityComponentManager {
  public ActivityComponentHolder(Activity activity) {
    super(activity);
  }
}
