package com.smart.utilitty.clean;

/**
 * Receives scan progress; each found item reports its media type and size in one call.
 */
public interface ScanListener {
  void onStart();
  void onItemFound(StorageScanner.MediaType type, long size);
  void onFailure(String source, String title, int code);
  void onComplete();
}
