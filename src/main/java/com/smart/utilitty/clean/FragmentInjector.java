package com.smart.utilitty.clean;

/**
 * Member injection for CleanStorageFragment, called once from InjectableDialogFragment on attach.
 */
public interface FragmentInjector {
  void inject(CleanStorageFragment fragment);
}
