/*
 * Maps file names to drawable resource ids and checks the free space on the device's data
 * partition.
 */
package com.solvador.r2client.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;

public final class ResourceUtil
{
  public static int getDrawableResourceId(String file, Context context)
  {
    Resources localResources = context.getResources();
    // Only the last extension is removed, so "logo.png" is looked up as "logo". getIdentifier
    // returns 0 when no such drawable exists.
    int i = file.lastIndexOf(".");
    if (i != -1)
      file = file.substring(0, i);

    return localResources.getIdentifier(file, "drawable", context.getPackageName());
  }
  
  public static boolean hasFreeSpace(long minFreeSize, boolean checkBytes) {
    boolean result = false;
    
    try {
      StatFs localStatFs = new StatFs(Environment.getDataDirectory().getPath());
      // Casting before the multiplication avoids int overflow: 1,000,000 blocks of 4096 bytes is
      // 4,096,000,000, which exceeds Integer.MAX_VALUE. The free space must be strictly greater
      // than minFreeSize, and any exception leaves the result false.
      if ((long) localStatFs.getAvailableBlocks() * localStatFs.getBlockSize() > minFreeSize) {
        result = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return result;
  }
}
