// GSYVideoPlayer stand-in, playing through MediaPlayer: no registry serves it.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.List;

public class GSYVideoManager {
  private static final GSYVideoManager INSTANCE = new GSYVideoManager();
  public List<VideoOptionModel> optionModelList;
  public StandardGSYVideoPlayer fullPlayer;
  private MediaPlayer mediaPlayer;
  private boolean needMute;

  public static GSYVideoManager instance() { return INSTANCE; }

  public boolean isNeedMute() { return needMute; }

  public void setNeedMute(boolean needMute) {
    this.needMute = needMute;
    float volume = needMute ? 0 : 1;
    if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
  }

  public MediaPlayer newMediaPlayer() {
    mediaPlayer = new MediaPlayer();
    setNeedMute(needMute);
    return mediaPlayer;
  }

  public void releaseMediaPlayer(MediaPlayer player) {
    if (player == mediaPlayer) mediaPlayer = null;
    player.release();
  }

  public boolean isPlaying() { return mediaPlayer != null && mediaPlayer.isPlaying(); }

  public void stop() { mediaPlayer.stop(); }

  public static boolean backFromWindowFull(Context context) {
    if (INSTANCE.fullPlayer == null) return false;
    INSTANCE.fullPlayer.clearFullscreenLayout();
    return true;
  }
}
