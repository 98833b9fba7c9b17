/*
 * Moxy view contract through which a presenter updates sizes, device figures and permission
 * notices, and triggers navigation.
 */
package com.smart.utilitty.clean;

import moxy.MvpView;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.StateStrategyType;

/**
 * Each call is stored in the view state, replacing any older call of the same method.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface CleanerView extends MvpView {
  void changeActionsViewType(int actionsViewType, int iconRes);

  void showSelectedFileSize(long selectedFileSize, long totalSize);

  void onContentSizeChanged(StorageScanner.MediaType type, long contentSize);

  void navigateToCleanApps(StorageCategory storageCategory);
  void onDeviceMemoryLoaded(String storage, String ram, String battery);
  void navigateToCleanStorage();

  void showNoPermissionAccess();
  void hideNoPermissionAccess();
}
