/*
 * Gives an activity a view-model factory built by Hilt. The entry point is read from the activity
 * component, FactoryCreator is made through its @Inject constructor, and fromActivity wraps the
 * given delegate in Hilt's default activity factory.
 */
package com.smart.utilitty.clean;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * The view model factory of InjectableActivity, around the default one.
 */
public final class ViewModelFactories {
  private ViewModelFactories() {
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
      // Hilt's factory builds the view models Hilt knows about and leaves all others to delegate.
      return DefaultViewModelFactories.getActivityFactory(activity, delegate);
    }
  }
}
