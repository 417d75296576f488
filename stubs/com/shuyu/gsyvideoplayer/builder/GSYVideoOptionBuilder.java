// GSYVideoPlayer stand-in, playing through MediaPlayer: no registry serves it.
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class GSYVideoOptionBuilder {
  private final List<Consumer<StandardGSYVideoPlayer>> options = new ArrayList<>();

  private GSYVideoOptionBuilder set(Consumer<StandardGSYVideoPlayer> option) {
    options.add(option);
    return this;
  }

  public GSYVideoOptionBuilder setUrl(String url) { return set(p -> p.mUrl = url); }
  public GSYVideoOptionBuilder setMapHeadData(Map<String, String> headers) { return set(p -> p.mMapHeadData = headers); }
  public GSYVideoOptionBuilder setLooping(boolean looping) { return set(p -> p.mLooping = looping); }
  public GSYVideoOptionBuilder setLockLand(boolean lockLand) { return set(p -> p.mLockLand = lockLand); }
  public GSYVideoOptionBuilder setSpeed(float speed) { return set(p -> p.setSpeed(speed)); }
  /**
   * Calls seekTo, so on a player already playing it seeks at once; the library's builder only
   * stores the start position for the next start.
   */
  public GSYVideoOptionBuilder setSeekOnStart(int position) { return set(p -> p.seekTo(position)); }
  public GSYVideoOptionBuilder setVideoAllCallBack(GSYSampleCallBack callBack) { return set(p -> p.mVideoAllCallBack = callBack); }

  // These have no effect here.
  public GSYVideoOptionBuilder setIsTouchWiget(boolean value) { return this; }
  public GSYVideoOptionBuilder setRotateViewAuto(boolean value) { return this; }
  public GSYVideoOptionBuilder setAutoFullWithSize(boolean value) { return this; }
  public GSYVideoOptionBuilder setNeedLockFull(boolean value) { return this; }
  public GSYVideoOptionBuilder setShowFullAnimation(boolean value) { return this; }
  public GSYVideoOptionBuilder setReleaseWhenLossAudio(boolean value) { return this; }
  public GSYVideoOptionBuilder setCacheWithPlay(boolean value) { return this; }

  public void build(StandardGSYVideoPlayer player) {
    options.forEach(option -> option.accept(player));
  }
}
