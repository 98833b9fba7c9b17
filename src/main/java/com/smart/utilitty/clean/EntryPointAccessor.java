package com.smart.utilitty.clean;

import dagger.hilt.EntryPoints;

public final class EntryPointAccessor {
  private EntryPointAccessor() {
  }

  /**
   * The entry point of the given type on the component that holder holds.
   */
  public static <T> T get(Object holder, Class<T> entryPoint) {
    return EntryPoints.get(holder, entryPoint);
  }
}
