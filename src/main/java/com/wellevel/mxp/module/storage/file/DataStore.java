package com.wellevel.mxp.module.storage.file;

/**
 * A document store that is set up empty, saved to a file and loaded from a file or an asset.
 */
public interface DataStore {
  boolean initialize(String rootOrName);

  boolean save(String path, String fileName);

  boolean load(String path, String fileName, boolean fromAsset);
}
