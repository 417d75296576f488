// Flutter stand-in: no registry serves it.
package io.flutter.plugin.common;

/**
 * Stub cannot encode messages, unlike Flutter.
 */
public class StandardMessageCodec {
  public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
