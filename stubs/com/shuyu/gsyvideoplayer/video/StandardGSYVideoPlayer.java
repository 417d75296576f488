// GSYVideoPlayer stand-in, playing through MediaPlayer: no registry serves it.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.*;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

import java.util.Map;

/**
 * This stub has four states, with pause at 3; the library also has buffering, auto-complete and
 * error states and numbers pause 5.
 */
public class StandardGSYVideoPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Runnable {
  // From CURRENT_STATE_PLAYING on, the media is prepared; after an end or an error the state is normal.
  protected static final int CURRENT_STATE_NORMAL = 0, CURRENT_STATE_PREPAREING = 1, CURRENT_STATE_PLAYING = 2,
      CURRENT_STATE_PAUSE = 3;
  protected MediaPlayer mMediaPlayer;
  protected int mCurrentState;
  protected long mSeekOnStart;
  public String mUrl;
  public Map<String, String> mMapHeadData;
  public boolean mLooping, mLockLand;
  public GSYSampleCallBack mVideoAllCallBack = new GSYSampleCallBack();
  protected final SeekBar mProgressBar = new SeekBar(getContext());
  protected final LinearLayout mBottomContainer = bar(Gravity.BOTTOM);
  public final LinearLayout topContainer = bar(Gravity.TOP);
  public final TextView titleTextView = button("", 0), fullscreenButton = button("Full", 0xFF1565C0);
  private final TextView mBackButton = button("Back", 0xFF424242), mStartButton = button("Play", 0xFF2E7D32);
  private final SurfaceView mSurface = new SurfaceView(getContext());
  private float mSpeed = 1;
  private ViewGroup mParent;
  private long mLastTap;

  public StandardGSYVideoPlayer(Context context) {
    super(context);
    addView(mSurface, 0);
    mBackButton.setOnClickListener(v -> clearFullscreenLayout());
    mStartButton.setOnClickListener(v -> clickStartIcon());
    topContainer.addView(mBackButton);
    topContainer.addView(titleTextView);
    mBottomContainer.addView(mStartButton);
    FrameLayout track = new FrameLayout(context);
    track.addView(mProgressBar);
    mBottomContainer.addView(track, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    mBottomContainer.addView(fullscreenButton);
    // The bar follows the finger by itself; the video goes there when it is let go.
    mProgressBar.setOnTouchListener((v, e) -> {
      if (e.getAction() == MotionEvent.ACTION_UP) post(() -> seekTo(mProgressBar.getProgress()));
      return false;
    });
  }

  private LinearLayout bar(int gravity) {
    LinearLayout bar = new LinearLayout(getContext());
    bar.setBackgroundColor(0x80000000);
    addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
    return bar;
  }

  protected TextView button(String text, int color) {
    TextView button = new TextView(getContext());
    button.setText(text);
    button.setTextColor(Color.WHITE);
    button.setBackgroundColor(color);
    button.setPadding(24, 12, 24, 12);
    return button;
  }

  private void setState(int state) {
    mCurrentState = state;
    boolean playing = state == CURRENT_STATE_PLAYING;
    mStartButton.setText(playing ? "Pause" : "Play");
    mStartButton.setBackgroundColor(playing ? 0xFFC62828 : 0xFF2E7D32);
  }

  public void startPlayLogic() {
    release();
    mMediaPlayer = GSYVideoManager.instance().newMediaPlayer();
    mMediaPlayer.setOnPreparedListener(this);
    mMediaPlayer.setOnCompletionListener(this);
    mMediaPlayer.setOnErrorListener(this);
    setState(CURRENT_STATE_PREPAREING);
    try {
      mMediaPlayer.setDataSource(getContext(), Uri.parse(mUrl), mMapHeadData);
      mMediaPlayer.prepareAsync();
    } catch (Exception e) {
      onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }
  }

  // By then the surface is on screen.
  @Override
  public void onPrepared(MediaPlayer mp) {
    Surface surface = mSurface.getHolder().getSurface();
    if (surface != null && surface.isValid()) mp.setDisplay(mSurface.getHolder());
    mp.setLooping(mLooping);
    if (mSeekOnStart > 0) mp.seekTo((int) mSeekOnStart);
    mSeekOnStart = 0;
    mProgressBar.setMax(mp.getDuration());
    mp.start();
    setState(CURRENT_STATE_PLAYING);
    setSpeed(mSpeed);
    post(this);
    mVideoAllCallBack.onPrepared(mUrl);
  }

  @Override
  public void run() {
    if (mCurrentState == CURRENT_STATE_PLAYING) mProgressBar.setProgress(mMediaPlayer.getCurrentPosition());
    postDelayed(this, 1000);
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    setState(CURRENT_STATE_NORMAL);
    mVideoAllCallBack.onAutoComplete(mUrl);
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    setState(CURRENT_STATE_NORMAL);
    mVideoAllCallBack.onPlayError(mUrl);
    return true;
  }

  protected void clickStartIcon() {
    GSYSampleCallBack callBack = mVideoAllCallBack;
    boolean full = getFullWindowPlayer() != null;
    if (mCurrentState == CURRENT_STATE_PLAYING) {
      onVideoPause();
      if (full) callBack.onClickStopFullscreen(mUrl);
      else callBack.onClickStop(mUrl);
    } else if (mCurrentState == CURRENT_STATE_PAUSE) {
      onVideoResume(false);
      if (full) callBack.onClickResumeFullscreen(mUrl);
      else callBack.onClickResume(mUrl);
    } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
      startPlayLogic();
      callBack.onClickStartIcon(mUrl);
    }
  }

  public void onVideoPause() {
    if (mCurrentState != CURRENT_STATE_PLAYING) return;
    mMediaPlayer.pause();
    setState(CURRENT_STATE_PAUSE);
  }

  public void onVideoResume(boolean seek) {
    if (mCurrentState != CURRENT_STATE_PAUSE) return;
    mMediaPlayer.start();
    setState(CURRENT_STATE_PLAYING);
    setSpeed(mSpeed);
  }

  public void release() {
    removeCallbacks(this);
    if (mMediaPlayer != null) GSYVideoManager.instance().releaseMediaPlayer(mMediaPlayer);
    mMediaPlayer = null;
    setState(CURRENT_STATE_NORMAL);
  }

  public void seekTo(long position) {
    if (mCurrentState >= CURRENT_STATE_PLAYING) mMediaPlayer.seekTo((int) position);
    else mSeekOnStart = position;
  }

  public int getCurrentPosition() {
    return mCurrentState >= CURRENT_STATE_PLAYING ? mMediaPlayer.getCurrentPosition() : (int) mSeekOnStart;
  }

  public float getSpeed() { return mSpeed; }

  // A paused MediaPlayer given a rate would start.
  public void setSpeed(float speed) {
    mSpeed = speed;
    if (mCurrentState == CURRENT_STATE_PLAYING) mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
  }

  public String getTitle() { return titleTextView.getText().toString(); }

  public void setTitle(String title) { titleTextView.setText(title); }

  /**
   * Toggles only the bottom bar here; the library's toggle also shows or hides the top bar and the
   * start button.
   */
  public void onClickUiToggle(MotionEvent e) {
    mBottomContainer.setVisibility(mBottomContainer.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
  }

  // A tap shows or hides the bar; a double tap does what the start button does.
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only taps and double taps here; the library also reads drags for seeking, volume and
    // brightness.
    if (event.getAction() != MotionEvent.ACTION_UP) return true;
    if (event.getEventTime() - mLastTap < 300) clickStartIcon();
    else onClickUiToggle(event);
    mLastTap = event.getEventTime();
    return true;
  }

  /**
   * Moves this same view into the activity and returns nothing; the library builds a new player
   * for the full window and returns it.
   */
  public void startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
    if (getFullWindowPlayer() != null) return;
    Activity activity = (Activity) context;
    mParent = (ViewGroup) getParent();
    mParent.removeView(this);
    activity.addContentView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    if (mLockLand) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    setFullscreen(true);
    mVideoAllCallBack.onEnterFullscreen(mUrl);
  }

  public void clearFullscreenLayout() {
    ((ViewGroup) getParent()).removeView(this);
    mParent.addView(this);
    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    setFullscreen(false);
    mVideoAllCallBack.onQuitFullscreen(mUrl);
  }

  private void setFullscreen(boolean full) {
    mBackButton.setVisibility(full ? VISIBLE : GONE);
    GSYVideoManager.instance().fullPlayer = full ? this : null;
  }

  /**
   * Always this here; the library returns the full-window player while one is open.
   */
  public StandardGSYVideoPlayer getCurrentPlayer() { return this; }
  public StandardGSYVideoPlayer getFullWindowPlayer() { return GSYVideoManager.instance().fullPlayer == this ? this : null; }

  public TextView getBackButton() { return mBackButton; }
}
