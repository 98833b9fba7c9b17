package com.smart.utilitty.clean;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * The view model factories of Hilt's activities and fragments, around the default ones.
 */
public final class ViewModelFactories {
  private ViewModelFactories() {
  }

  public static ViewModelProvider.Factory fromFragment(
      Fragment fragment, ViewModelProvider.Factory delegate) {
    return DefaultViewModelFactories.getFragmentFactory(fragment, delegate);
  }

  @EntryPoint
  @InstallIn(ActivityComponent.class)
  public interface ActivityEntryPoint {
    FactoryCreator getFactoryCreator();
  }

  public static final class FactoryCreator {
    @Inject
    FactoryCreator() {
    }

    public ViewModelProvider.Factory fromActivity(
        ComponentActivity activity, Bundle extras, ViewModelProvider.Factory delegate) {
      return DefaultViewModelFactories.getActivityFactory(activity, delegate);
    }
  }
}
