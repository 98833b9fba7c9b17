package com.smart.utilitty.clean;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * An Android class that holds a Hilt component.
 */
public interface ComponentHolder extends GeneratedComponentManager<Object> {
}
