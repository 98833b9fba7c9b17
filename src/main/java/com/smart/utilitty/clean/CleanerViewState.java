/*
 * Moxy view state that stands between a presenter and any attached CleanerView instances. Each
 * view method wraps its arguments in a matching command, records it in the shared viewCommands
 * queue, forwards the call to every attached view, then reports the command as applied. Every
 * command uses AddToEndSingleStrategy, so the queue holds at most one command per tag, the newest.
 * Moxy replays those stored commands to a view that attaches later.
 */
package com.smart.utilitty.clean;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;

//IMPLEMENTATION CLASS FOR VIEW METHODS
public final class CleanerViewState extends MvpViewState<CleanerView>
    implements CleanerView {

  // COMMAND CLASSES

  public class ChangeActionsViewTypeCommand extends ViewCommand<CleanerView> {
    /**
     * Arguments are kept so the call can be re-applied to a view that attaches after it was made.
     */
    public final int viewType;
    public final int viewStyle;

    ChangeActionsViewTypeCommand(int viewType, int viewStyle) {
      // The tag is the method name, and AddToEndSingleStrategy matches on it to drop the previous
      // changeActionsViewType command before queuing this one.
      super("changeActionsViewType", AddToEndSingleStrategy.class);
      this.viewType = viewType;
      this.viewStyle = viewStyle;
    }

    @Override
    public final void apply(CleanerView mvpView) {
      // Replays the stored values in the order they were recorded.
      mvpView.changeActionsViewType(viewType, viewStyle);
    }
  }

  /**
   * Holds one selected and total size pair. A newer pair replaces it in the queue, so only the
   * latest sizes are replayed.
   */
  public class ShowSelectedFileSizeCommand extends ViewCommand<CleanerView> {
    public final long selectedSize;
    public final long totalSize;

    ShowSelectedFileSizeCommand(long selectedSize, long totalSize) {
      super("showSelectedFileSize", AddToEndSingleStrategy.class);
      this.selectedSize = selectedSize;
      this.totalSize = totalSize;
    }

    @Override
    public final void apply(CleanerView mvpView) {
      mvpView.showSelectedFileSize(selectedSize, totalSize);
    }
  }

  /**
   * One tag covers every media type, so a report for one type displaces the stored report for any
   * other type. Only the last type and size reported survive for replay.
   */
  public class ContentSizeChangedCommand extends ViewCommand<CleanerView> {
    public final StorageScanner.MediaType contentType;
    public final long contentSize;

    ContentSizeChangedCommand(StorageScanner.MediaType contentType, long contentSize) {
      super("onContentSizeChanged", AddToEndSingleStrategy.class);
      this.contentType = contentType;
      this.contentSize = contentSize;
    }

    @Override
    public final void apply(CleanerView mvpView) {
      mvpView.onContentSizeChanged(contentType, contentSize);
    }
  }

  public class NavigateToCleanAppsCommand extends ViewCommand<CleanerView> {
    /**
     * The StorageCategory given to navigateToCleanApps, passed back unchanged on replay.
     */
    public final StorageCategory storageType;

    NavigateToCleanAppsCommand(StorageCategory storageType) {
      super("navigateToCleanApps", AddToEndSingleStrategy.class);
      this.storageType = storageType;
    }

    @Override
    public final void apply(CleanerView mvpView) {
      mvpView.navigateToCleanApps(storageType);
    }
  }

  /**
   * The three strings are forwarded positionally to onDeviceMemoryLoaded, first to first, whatever
   * the field names say.
   */
  public class DeviceMemoryLoadedCommand extends ViewCommand<CleanerView> {
    public final String availableMemory;
    public final String usedMemory;
    public final String totalMemory;

    DeviceMemoryLoadedCommand(String availableMemory, String usedMemory, String totalMemory) {
      super("onDeviceMemoryLoaded", AddToEndSingleStrategy.class);
      this.availableMemory = availableMemory;
      this.usedMemory = usedMemory;
      this.totalMemory = totalMemory;
    }

    @Override
    public final void apply(CleanerView mvpView) {
      mvpView.onDeviceMemoryLoaded(availableMemory, usedMemory, totalMemory);
    }
  }

  /**
   * Takes no arguments. Because it is queued, it is also re-applied to a view that attaches later.
   */
  public class NavigateToCleanStorageCommand extends ViewCommand<CleanerView> {

    NavigateToCleanStorageCommand() {
      super("navigateToCleanStorage", AddToEndSingleStrategy.class);
    }

    @Override
    public final void apply(CleanerView mvpView) {
      mvpView.navigateToCleanStorage();
    }
  }

  /**
   * Show and hide use different tags, so both commands can sit in the queue at once and are
   * replayed in the order they were queued.
   */
  public class ShowNoPermissionAccessCommand extends ViewCommand<CleanerView> {

    ShowNoPermissionAccessCommand() {
      super("showNoPermissionAccess", AddToEndSingleStrategy.class);
    }

    @Override
    public final void apply(CleanerView mvpView) {
      mvpView.showNoPermissionAccess();
    }
  }

  public class HideNoPermissionAccessCommand extends ViewCommand<CleanerView> {

    HideNoPermissionAccessCommand() {
      super("hideNoPermissionAccess", AddToEndSingleStrategy.class);
    }

    @Override
    public final void apply(CleanerView mvpView) {
      mvpView.hideNoPermissionAccess();
    }
  }

  //VIEW METHODS

  @Override
  public final void changeActionsViewType(int viewType, int viewStyle) {
    // The command is queued before the view check, so it is kept for replay even when no view is
    // attached.
    ChangeActionsViewTypeCommand command = new ChangeActionsViewTypeCommand(viewType, viewStyle);
    viewCommands.beforeApply(command);
    // hasNotView is true when no view is attached. The call then ends with the command only
    // stored, and afterApply is skipped.
    if (hasNotView()) return;

    // Calls each view directly instead of going through command.apply. The effect is the same.
    for (CleanerView view : views) {
      view.changeActionsViewType(viewType, viewStyle);
    }

    // Lets the strategy act after delivery. With AddToEndSingleStrategy the command simply stays
    // queued.
    viewCommands.afterApply(command);
  }

  @Override
  public final void showSelectedFileSize(long selectedSize, long totalSize) {
    // Same queue, check, forward and afterApply sequence. A later call with new sizes replaces
    // this one.
    ShowSelectedFileSizeCommand command = new ShowSelectedFileSizeCommand(selectedSize, totalSize);
    viewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (CleanerView view : views) {
      view.showSelectedFileSize(selectedSize, totalSize);
    }

    viewCommands.afterApply(command);
  }

  @Override
  public final void onContentSizeChanged(StorageScanner.MediaType contentType, long contentSize) {
    // Type and size pass straight through, with no check here for a null type or a negative size.
    ContentSizeChangedCommand command = new ContentSizeChangedCommand(contentType, contentSize);
    viewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (CleanerView view : views) {
      view.onContentSizeChanged(contentType, contentSize);
    }

    viewCommands.afterApply(command);
  }

  @Override
  public final void navigateToCleanApps(StorageCategory storageType) {
    // The category is stored in the command, so a replay navigates with the same value.
    NavigateToCleanAppsCommand command = new NavigateToCleanAppsCommand(storageType);
    viewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (CleanerView view : views) {
      view.navigateToCleanApps(storageType);
    }

    viewCommands.afterApply(command);
  }

  @Override
  public final void onDeviceMemoryLoaded(String availableMemory, String usedMemory, String totalMemory) {
    // The three strings are forwarded in the order received.
    DeviceMemoryLoadedCommand command = new DeviceMemoryLoadedCommand(availableMemory, usedMemory, totalMemory);
    viewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (CleanerView view : views) {
      view.onDeviceMemoryLoaded(availableMemory, usedMemory, totalMemory);
    }

    viewCommands.afterApply(command);
  }

  @Override
  public final void navigateToCleanStorage() {
    NavigateToCleanStorageCommand command = new NavigateToCleanStorageCommand();
    viewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (CleanerView view : views) {
      view.navigateToCleanStorage();
    }

    viewCommands.afterApply(command);
  }

  @Override
  public final void showNoPermissionAccess() {
    // Queued under its own tag, so it does not remove a stored hide command.
    ShowNoPermissionAccessCommand command = new ShowNoPermissionAccessCommand();
    viewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (CleanerView view : views) {
      view.showNoPermissionAccess();
    }

    viewCommands.afterApply(command);
  }

  @Override
  public final void hideNoPermissionAccess() {
    // Does not remove a stored show command either. Replay applies both in queue order.
    HideNoPermissionAccessCommand command = new HideNoPermissionAccessCommand();
    viewCommands.beforeApply(command);
    if (hasNotView()) return;

    for (CleanerView view : views) {
      view.hideNoPermissionAccess();
    }

    viewCommands.afterApply(command);
  }
}
