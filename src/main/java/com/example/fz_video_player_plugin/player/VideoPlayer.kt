/*
 * Adds to the GSY standard player a danmaku layer, key-frame marks on the seek bar, and speed,
 * resolution and mute buttons that report through the constructor callbacks. Mute lives in the
 * shared GSYVideoManager, so the once-a-second run rereads it for the button; the same run also
 * shoots the next queued text while playing. Resolution switches restart from the position
 * reached, and onPrepared redraws the marks for each new media. The animators of flying texts are
 * kept in one list, so pause, resume and reset reach them.
 */
package com.example.fz_video_player_plugin.player

import android.animation.*
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.media.MediaPlayer
import android.view.*
import android.widget.*
import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.bean.ResolutionUrl
import com.example.fz_video_player_plugin.custom.OnVideoStartBufferListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class VideoPlayer(
    context: Context,
    type: FzPlayerType,
    primaryColor: String,
    private val danmakuEnable: Boolean,
    speedEnable: Boolean,
    speed: Double,
    private val isDanmakuCycle: Boolean,
    private var resolutionUrls: List<ResolutionUrl>?,
    private val keyFrames: List<String>?,
    muteEnable: Boolean,
    private val onMuteChanged: (Boolean) -> Unit,
    private val onSpeedChanged: (Double) -> Unit
) : StandardGSYVideoPlayer(context) {
    /**
     * The label is the Double's text plus X, e.g. 1.5X or 1.0X; switchSpeed drops the X to parse
     * it.
     */
    private val speedButton = button("${speed}X", 0xFF6A1B9A.toInt())
    private val resolutionButton = button("", 0xFF00695C.toInt())
    private val muteButton = button("", 0)
    private val danmakuLayer = FrameLayout(context)
    private val keyFrameLayer = LinearLayout(context)
    private val danmakus = ArrayList<Animator>()
    private var texts = listOf<String>()
    /**
     * nextText indexes the next queued text; shots counts every text shot, inserted ones too, and
     * picks its row.
     */
    private var nextText = 0
    private var shots = 0
    private var resolutionIndex = 0
    private var bottomBarVisibleListener: OnBottomBarVisibleListener? = null
    private var videoStartBufferListener: OnVideoStartBufferListener? = null

    init {
        if (primaryColor.isNotEmpty()) mProgressBar.progressTintList = ColorStateList.valueOf(Color.parseColor(primaryColor))
        topContainer.visibility = INVISIBLE
        titleTextView.visibility = INVISIBLE
        // Index 1 lies above the surface and under both bars, so texts cross the video but not the
        // controls.
        addView(danmakuLayer, 1)
        // The key frame marks lie over the seek bar's track.
        (mProgressBar.parent as ViewGroup).addView(keyFrameLayer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // With weightSum 1, a spacer's weight is its share of the padded track width.
        keyFrameLayer.weightSum = 1f
        keyFrameLayer.setPadding(mProgressBar.paddingLeft, 0, mProgressBar.paddingRight, 0)
        if (speedEnable) mBottomContainer.addView(speedButton, 2)
        mBottomContainer.addView(resolutionButton, 2)
        // Each button goes in at index 2, so the order ends mute, resolution, speed, Full.
        mBottomContainer.addView(muteButton, 2)
        speedButton.setOnClickListener {
            // A speed missing from SPEEDS gives index -1, so SPEEDS[0]; 2.0, at index 5, wraps to
            // 0.5.
            val next = SPEEDS[(SPEEDS.indexOf(getSpeed().toDouble()) + 1) % SPEEDS.size]
            switchSpeed("${next}X")
            onSpeedChanged(next)
        }
        // The button is hidden whenever the list is null or empty, the cases in which this would
        // throw.
        resolutionButton.setOnClickListener { playResolution((resolutionIndex + 1) % resolutionUrls!!.size) }
        muteButton.setOnClickListener {
            GSYVideoManager.instance().isNeedMute = !GSYVideoManager.instance().isNeedMute
            showMute()
            onMuteChanged(GSYVideoManager.instance().isNeedMute)
        }
        useResolutions(resolutionUrls)
        GSYVideoManager.instance().isNeedMute = muteEnable
        showMute()
    }

    private fun showMute() {
        val muted = GSYVideoManager.instance().isNeedMute
        muteButton.text = if (muted) "Muted" else "Sound"
        muteButton.setBackgroundColor(if (muted) 0xFFB71C1C.toInt() else 0xFF37474F.toInt())
    }

    // Each second: the next danmaku, and the mute word, which Dart may change.
    override fun run() {
        super.run()
        showMute()
        if (mCurrentState == CURRENT_STATE_PLAYING && nextText < texts.size) {
            shoot(texts[nextText++])
            // Without cycling, nextText stays at the list size and shooting stops until it is
            // reset.
            if (isDanmakuCycle && nextText == texts.size) nextText = 0
        }
    }

    private fun useResolutions(urls: List<ResolutionUrl>?) {
        resolutionUrls = urls
        resolutionButton.visibility = if (urls.isNullOrEmpty()) GONE else VISIBLE
        // With no default entry, indexOfFirst gives -1, which is raised to 0; [SD, HD default]
        // gives 1.
        resolutionIndex = maxOf(urls.orEmpty().indexOfFirst { it.isDefault }, 0)
        resolutionButton.text = urls?.getOrNull(resolutionIndex)?.resolution
    }

    // Plays an entry from the position reached.
    private fun playResolution(index: Int) {
        resolutionIndex = index
        resolutionButton.text = resolutionUrls!![index].resolution
        // Read before startPlayLogic, which releases the running player.
        mSeekOnStart = currentPosition.toLong()
        mUrl = resolutionUrls!![index].url
        startPlayLogic()
    }

    fun switchResolutionUrls(urls: List<ResolutionUrl>) {
        useResolutions(urls)
        // An empty list hides the button and leaves the current media playing.
        if (urls.isNotEmpty()) playResolution(resolutionIndex)
    }

    fun switchUrl(url: String) {
        mSeekOnStart = 0
        mUrl = url
        startPlayLogic()
    }

    fun switchSpeed(label: String) {
        speed = label.removeSuffix("X").toFloat()
        speedButton.text = label
    }

    fun switchTitle(title: String) { this.title = title }

    override fun startPlayLogic() {
        super.startPlayLogic()
        // Set after super.startPlayLogic, which makes the new MediaPlayer; false leaves the info
        // unhandled.
        mMediaPlayer?.setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) videoStartBufferListener?.onVideoStartBuffer()
            false
        }
    }

    override fun onPrepared(mp: MediaPlayer) {
        super.onPrepared(mp)
        keyFrameLayer.removeAllViews()
        var last = 0f
        // Seconds become fractions of the duration in ms. With 60 000 ms, 15 and 45 give spacers
        // of 0.25 and 0.5 before each 4 px mark; non-numbers are dropped.
        keyFrames.orEmpty().mapNotNull { it.toFloatOrNull() }.map { it * 1000 / mp.duration }.sorted().forEach {
            keyFrameLayer.addView(View(context), LinearLayout.LayoutParams(0, 0, it - last))
            keyFrameLayer.addView(View(context).apply { setBackgroundColor(Color.YELLOW) }, 4, LayoutParams.MATCH_PARENT)
            last = it
        }
    }

    // Scrolls a text across in five seconds; with one a second, rows taken in turn keep them apart.
    private fun shoot(text: String) {
        if (!danmakuEnable) return
        // measure(0, 0) gives the unlaid-out view its natural size for the row height and the end
        // point.
        val view = TextView(context).apply { this.text = text; setTextColor(Color.WHITE); measure(0, 0) }
        // Shots 0 to 3 fill rows 0 to 3; shot 4 returns to row 0.
        view.translationY = shots++ % ROWS * view.measuredHeight.toFloat()
        danmakuLayer.addView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        val animator = ObjectAnimator.ofFloat(view, "translationX", danmakuLayer.width.toFloat(), -view.measuredWidth.toFloat())
        animator.duration = 5000
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                danmakuLayer.removeView(view)
                danmakus.remove(animation)
            }
        })
        danmakus += animator
        animator.start()
    }

    fun setUpDanMakus(list: List<String>) {
        texts = list
        nextText = 0
    }

    fun insertDanmaku(text: String) = shoot(text)

    fun reSetDanMakus() {
        // A copy, since each cancel runs onAnimationEnd, which removes from danmakus.
        danmakus.toList().forEach { it.cancel() }
        nextText = 0
    }

    fun danmakuOnResume() = danmakus.forEach { it.resume() }

    override fun onVideoPause() {
        super.onVideoPause()
        danmakus.forEach { it.pause() }
    }

    override fun onVideoResume(seek: Boolean) {
        super.onVideoResume(seek)
        danmakuOnResume()
    }

    fun onTap() = onClickUiToggle(null)

    fun onDoubleTap() = clickStartIcon()

    override fun onClickUiToggle(e: MotionEvent?) {
        super.onClickUiToggle(e)
        bottomBarVisibleListener?.onVisible(mBottomContainer.visibility == VISIBLE)
    }

    fun setOnBottomBarVisibleListener(listener: OnBottomBarVisibleListener) { bottomBarVisibleListener = listener }

    fun setOnVideoStartBufferListener(listener: OnVideoStartBufferListener) { videoStartBufferListener = listener }

    companion object {
        private const val ROWS = 4
        /**
         * All are exact in binary, so a float speed widened to Double still matches by indexOf.
         */
        val SPEEDS = listOf(0.5, 0.75, 1.0, 1.25, 1.5, 2.0)
    }
}
