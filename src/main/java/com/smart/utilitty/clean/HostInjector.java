/*
 * Hilt entry point on the fragment component that injects fields into CleanAppsFragment.
 */
package com.smart.utilitty.clean;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;

@EntryPoint
@InstallIn(FragmentComponent.class)
public interface HostInjector {
  void inject(CleanAppsFragment fragment);
}
