// Flutter stand-in: no registry serves it.
package io.flutter.plugin.platform;

import java.util.*;

public class PlatformViewRegistry {
  public final Map<String, PlatformViewFactory> factories = new HashMap<>();

  public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
    // A duplicate id replaces the stored factory and returns false, whereas Flutter keeps the
    // first factory.
    return factories.put(viewTypeId, factory) == null;
  }
}
