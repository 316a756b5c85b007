// Stand-in for Umeng's analytics, a remote service that cannot be reached here: logs the pages
// that start and end.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
  public enum PageMode { AUTO }

  public static void setPageCollectionMode(PageMode mode) {}

  public static void onResume(Context context) {
    Log.i("MobclickAgent", "page start " + context.getClass().getName());
  }

  public static void onPause(Context context) {
    Log.i("MobclickAgent", "page end " + context.getClass().getName());
  }
}
