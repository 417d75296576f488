// Flutter stand-in: no registry serves it.
package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

public interface FlutterPlugin {
  void onAttachedToEngine(FlutterPluginBinding binding);

  class FlutterPluginBinding {
    public final BinaryMessenger binaryMessenger = new BinaryMessenger();
    public final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
  }
}
