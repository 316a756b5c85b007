// Stand-in for the Flutter engine's PlatformView (the host): an Android view shown inside Flutter.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
  View getView();

  void dispose();
}
