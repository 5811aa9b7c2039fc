/*
 * Declares one private static method typed to return a DataStore; as shown it returns null.
 */
package com.wellevel.mxp.module.storage.file;

public final class StoreProvider {
  private static DataStore defaultStore(){
    return null;
  }
}
