// Stand-in for Umeng's notification click handler: launchApp starts the app's launch activity when
// it has one; the other actions do nothing.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
  public void launchApp(Context context, UMessage msg) {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    if (intent != null) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  public void openUrl(Context context, UMessage msg) {}

  public void openActivity(Context context, UMessage msg) {}

  public void dealWithCustomAction(Context context, UMessage msg) {}
}
