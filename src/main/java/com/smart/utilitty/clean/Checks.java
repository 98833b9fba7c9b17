package com.smart.utilitty.clean;

import dagger.hilt.internal.Preconditions;

public final class Checks {
  private Checks() {
  }

  /**
   * Throws IllegalStateException with the formatted message when state is false.
   */
  public static void checkState(boolean state, String message, Object... args) {
    Preconditions.checkState(state, message, args);
  }
}
