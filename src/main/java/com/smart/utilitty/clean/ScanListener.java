/*
 * Callbacks a storage scan reports through: start, missing access, found items, device stats.
 */
package com.smart.utilitty.clean;

public interface ScanListener {
  void onAccessMissing();
  void onItemFound(StorageScanner.MediaType type, long size);
  void onDeviceStatsLoaded(String storage, String ram, int batteryCharge);
  void onScanStarted();
}
