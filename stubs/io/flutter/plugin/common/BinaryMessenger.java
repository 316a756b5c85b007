// Stand-in for the Flutter engine's BinaryMessenger (the host): carries method calls between Dart
// and native code as the Java values that Flutter's standard codec gives.
package io.flutter.plugin.common;

public interface BinaryMessenger {
  /** Calls that Dart makes on the channel go to the handler; null takes it off. */
  void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

  /** A call from native code to Dart's handler on the channel; Dart's reply goes to the callback. */
  void send(String channel, MethodCall call, MethodChannel.Result callback);
}
