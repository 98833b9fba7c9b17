package com.smart.utilitty.clean;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

/**
 * Creates and keeps the Hilt fragment component of one fragment, and wraps its contexts.
 */
public class FragmentComponentHolder extends FragmentComponentManager {
  public FragmentComponentHolder(Fragment fragment) {
    super(fragment);
  }

  public static ContextWrapper wrapContext(Context base, Fragment fragment) {
    return createContextWrapper(base, fragment);
  }

  public static ContextWrapper wrapInflaterContext(LayoutInflater inflater, Fragment fragment) {
    return createContextWrapper(inflater, fragment);
  }

  /**
   * The activity that a wrapped context stands on.
   */
  public static Context unwrapContext(Context context) {
    return findActivity(context);
  }
}
