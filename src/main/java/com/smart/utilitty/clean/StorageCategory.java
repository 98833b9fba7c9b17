package com.smart.utilitty.clean;

import java.io.Serializable;

public enum StorageCategory implements Serializable {
    /**
     * Enums serialize by constant name, so renaming a constant breaks values already stored.
     */
    Space, Ram, Cache, Battery;
    public static final Helper helper = new Helper();

    public static final class Helper {
        private Helper() {
        }
    }
}
