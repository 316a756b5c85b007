// Stand-in for the Flutter engine's PlatformViewFactory (the host): makes the views of one view type.
package io.flutter.plugin.platform;

import android.content.Context;

public interface PlatformViewFactory {
  PlatformView create(Context context, int viewId, Object args);
}
