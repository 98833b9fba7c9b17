/*
 * Supplies three objects to each fragment. MainPresenter is assembled by hand from a
 * StorageScanner, which joins a permission helper bound to the injecting fragment with media and
 * device readers that get only the application context. ScreenMetrics and SignatureChecker each
 * wrap one context.
 */
package com.sellalin.smartcleaner;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.sellalin.smartcleaner.presentation.MainPresenter;
import com.smart.utilitty.clean.DeviceInfo;
import com.smart.utilitty.clean.MediaRepository;
import com.smart.utilitty.clean.ScreenMetrics;
import com.smart.utilitty.clean.SignatureChecker;
import com.smart.utilitty.clean.StoragePermission;
import com.smart.utilitty.clean.StorageScanner;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.qualifiers.ActivityContext;
import dagger.hilt.android.qualifiers.ApplicationContext;

/**
 * What the fragments are injected with.
 */
@Module
@InstallIn(FragmentComponent.class)
public final class CleanerModule {
  /**
   * Holds only static provider methods, so it is never instantiated.
   */
  private CleanerModule() {
  }

  /**
   * There is no scope annotation, so each injection builds a new presenter and scanner. Only
   * StoragePermission receives the fragment itself; the two readers take the application context
   * and so keep no reference to the fragment's activity.
   */
  @Provides
  static MainPresenter mainPresenter(Fragment fragment, @ApplicationContext Context context) {
    return new MainPresenter(new StorageScanner(
        new StoragePermission(fragment), new MediaRepository(context), new DeviceInfo(context)));
  }

  @Provides
  static ScreenMetrics screenMetrics(@ActivityContext Context context) {
    return new ScreenMetrics(context);
  }

  @Provides
  static SignatureChecker signatureChecker(@ApplicationContext Context context) {
    return new SignatureChecker(context);
  }
}
