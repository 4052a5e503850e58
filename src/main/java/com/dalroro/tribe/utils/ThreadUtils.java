/*
 * Reports whether the caller is running on the main Looper's thread.
 */
package com.dalroro.tribe.utils;

import android.os.Looper;

public final class ThreadUtils {

  public static boolean isMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }
}
