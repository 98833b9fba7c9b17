/*
 * Lets code outside Hilt's generated fragment base fill a MainFragment's @Inject fields from the
 * fragment component.
 */
package com.smart.utilitty.clean;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;

/**
 * Member injection for MainFragment, called once from InjectableSheetFragment on attach.
 */
@EntryPoint
@InstallIn(FragmentComponent.class)
public interface SheetInjector {
  void inject(MainFragment fragment);
}
