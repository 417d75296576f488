// GSYVideoPlayer stand-in, playing through MediaPlayer: no registry serves it.
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {
  /**
   * Arguments dropped, unlike GSYVideoPlayer's.
   */
  public VideoOptionModel(int category, String name, int value) {}
}
