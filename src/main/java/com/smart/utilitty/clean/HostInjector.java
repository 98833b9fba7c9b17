package com.smart.utilitty.clean;

/**
 * Member injection for CleanAppsFragment, called once from InjectableFragment on attach.
 */
public interface HostInjector {
  void inject(CleanAppsFragment fragment);
}
