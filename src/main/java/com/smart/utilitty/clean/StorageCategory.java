/*
 * Fixed set of four categories, one of which navigateToCleanApps receives.
 */
package com.smart.utilitty.clean;

import java.io.Serializable;

public enum StorageCategory implements Serializable {
    Space, Ram, Cache, Battery;
}
