/*
 * Hosts a native video player as a Flutter platform view and bridges it to Dart through one
 * MethodChannel. The constructor reads the creation arguments map, builds the VideoPlayer, and
 * then calls initVideo. initVideo configures the GSY option builder, the playback callbacks and
 * the channel handler. Traffic runs both ways: Dart calls come in through the handler, and player
 * callbacks send events back with invokeMethod. The isPlay and isPause flags are shared between
 * the callbacks and the handler. The first getView call starts playback, and dispose stops and
 * releases the current player.
 */
package com.example.fz_video_player_plugin.view

import android.app.Activity
import android.view.View

import androidx.lifecycle.DefaultLifecycleObserver

import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.bean.ResolutionUrl
import com.example.fz_video_player_plugin.custom.OnVideoStartBufferListener
import com.example.fz_video_player_plugin.player.OnBottomBarVisibleListener
import com.example.fz_video_player_plugin.player.VideoPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.model.VideoOptionModel

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * videoPlayerType is handed straight to VideoPlayer and defaults to FzPlayerType.VIDEO; id becomes
 * the player's view id in initVideo.
 */
class FzVideoView(
        private val id: Int,
        private val viewArgs: Any?,
        private val channel: MethodChannel,
        private val activity: Activity,
        private val videoPlayerType: FzPlayerType = FzPlayerType.VIDEO
) : PlatformView, DefaultLifecycleObserver, OnBottomBarVisibleListener, OnVideoStartBufferListener {

    /**
     * Set by prepare and click callbacks; the handler does not read it.
     */
    private var isPlay = false
    /**
     * Decides whether the "play" call resumes the paused video or restarts it through
     * startPlayLogic.
     */
    private var isPause = false
    /**
     * Guards the auto-start in getView so playback begins only on the first call.
     */
    private var hasCreate = false
    private val mVideo: VideoPlayer

    private lateinit var mVideoOptions: GSYVideoOptionBuilder
    /**
     * Filled from the "title" argument in init before initVideo runs, because initVideo copies it
     * onto the player.
     */
    private var videoTitle: String = ""

    init {

        // These defaults apply only when viewArgs is not a map; for a map, the boolean flags are
        // re-read from their keys.
        var primaryColor = ""
        var videoPath = ""
        var lockLand = true
        var looping = false
        var requestHeader: HashMap<String, String>? = null
        var resolutionUrls: List<ResolutionUrl>? = null
        var keyFrames: List<String>? = null
        var seekTime = 0
        var speed = 1.0

        //danmaku
        var danmakuEnable = false
        var speedEnable = false
        var isDanmakuCycle = false
        var muteEnable = false

        if (viewArgs is Map<*, *>) {
            // Any non-null value is accepted and converted with toString, so a number arrives as
            // its decimal text.
            primaryColor =
                    if (viewArgs["primaryColor"] != null) {
                        viewArgs["primaryColor"].toString()
                    } else {
                        ""
                    }
            videoTitle = viewArgs["title"] as? String? ?: ""
            // A non-null filePath takes priority, and url is read only when the path is still
            // empty.
            if (viewArgs["filePath"] != null) {
                videoPath = viewArgs["filePath"].toString()
            }
            if (videoPath.isEmpty()) {
                videoPath = viewArgs["url"].toString()
            }
            // Each flag is true only when the argument is exactly Boolean true, so a missing key
            // or the string "true" gives false. For a map, lockLand is therefore false unless set.
            danmakuEnable = viewArgs["danmakuEnable"] == true
            speedEnable = viewArgs["speedEnable"] == true
            isDanmakuCycle = viewArgs["isDanmakuCycle"] == true
            lockLand = viewArgs["lockLand"] == true
            looping = viewArgs["looping"] == true
            muteEnable = viewArgs["mute"] == true
            // Unchecked cast: null is allowed, but a value that is not a HashMap throws here.
            requestHeader = viewArgs["requestHeader"] as HashMap<String, String>?

            //解析链接
            val resolutionUrlMaps = (viewArgs["resolutionUrls"] as? List<*>)?.takeIf { it.isNotEmpty() }
            // A non-empty resolution list overrides filePath and url. For example, [{url: a},
            // {url: b, isDefault: true}] ends with videoPath b; without any isDefault flag it
            // stays a.
            if (resolutionUrlMaps != null) {
                // The first entry is the fallback source; an entry flagged isDefault overrides it
                // below.
                videoPath = (resolutionUrlMaps.get(0) as Map<*,*>).get("url").toString()
                // 默认链接
                val defaultResolutionUrl =
                    resolutionUrlMaps.firstOrNull{(it as Map<*, *>).get("isDefault") == true}
                        as Map<*,*>?
                if(defaultResolutionUrl != null){
                    videoPath = defaultResolutionUrl.get( "url").toString()
                }

                // Every entry must be a Map or the cast throws; isDefault follows the same
                // exactly-true rule as the flags above.
                resolutionUrls = resolutionUrlMaps.map { m->
                    val map  = m as Map<*,*>
                    ResolutionUrl(
                        map["url"].toString(),
                        map["resolution"].toString(),
                        map["isDefault"] == true
                    )
                }
            }
            keyFrames = viewArgs["keyFrames"] as? List<String>
            // Seconds; only a positive Int replaces the default 0, and initVideo converts it to
            // milliseconds.
            val defaultSeekTime = viewArgs["seekTime"] as? Int
            if (defaultSeekTime != null && defaultSeekTime > 0) {
                seekTime = defaultSeekTime
            }
            // Only a positive Number is considered, and it must also appear in VideoPlayer.SPEEDS,
            // or speed falls back to 1.0. Zero or a negative value also leaves 1.0.
            if (viewArgs["speed"] != null && viewArgs["speed"] is Number) {
                val speedValue = (viewArgs["speed"] as Number).toDouble()
                if (speedValue > 0) {
                    speed = speedValue
                    if (!VideoPlayer.SPEEDS.contains(speed)) {
                        println("倍速格式错误-> speed")
                        speed = 1.0 // 默认值为 1.0
                    }
                }
            }
        }

        // The two trailing lambdas forward mute toggles and speed changes from the player UI to
        // Dart as onMuteChanged and onSpeedChanged.
        mVideo = VideoPlayer(activity,
                videoPlayerType,
                primaryColor,
                danmakuEnable,
                speedEnable,
                speed,
                isDanmakuCycle,
                resolutionUrls,
                keyFrames,
                muteEnable,
                {
                    channel.invokeMethod("onMuteChanged", it)
                },{
                    channel.invokeMethod("onSpeedChanged", it)
                })

        // Runs last in init because it needs both mVideo and videoTitle set; the empty string is
        // passed as thumb.
        initVideo(videoPath, "", lockLand, looping, requestHeader, seekTime, speed)
    }

    /**
     * Later calls return the same player instance without starting it again.
     */
    override fun getView(): View {
        if (!hasCreate) {
            mVideo.startPlayLogic()  // auto play
            hasCreate = true
        }
        return mVideo
    }

    private fun initVideo(videoPath: String, thumb: String,
                          lockLand: Boolean, looping: Boolean,
                          requestHeader: HashMap<String, String>?,
                          seekTime: Int?,
                          speed: Double) {
        // 开启 seek-at-start 选项
        GSYVideoManager.instance().optionModelList = listOf(VideoOptionModel(4, "seek-at-start", 1))
        mVideo.id = id

        mVideo.getBackButton().setVisibility(View.GONE)
        mVideoOptions = GSYVideoOptionBuilder()
        // seekTime is in seconds and setSeekOnStart takes milliseconds: 5 becomes 5000.
        if(seekTime != null){
            mVideoOptions.setSeekOnStart((seekTime)*1000)
        }
        // lockLand and auto full-size are opposites: a locked landscape disables size-based
        // fullscreen orientation, and an unlocked one enables it.
        mVideoOptions
                .setIsTouchWiget(true)
                .setRotateViewAuto(true)
                .setLockLand(lockLand)
                .setAutoFullWithSize(!lockLand)
                .setNeedLockFull(true)
                .setShowFullAnimation(false)
                .setReleaseWhenLossAudio(false)
                .setUrl(videoPath)
                .setMapHeadData(requestHeader)
                .setCacheWithPlay(true)
                .setSpeed(speed.toFloat())
                .setLooping(looping)
                .setVideoAllCallBack(object : GSYSampleCallBack() {
                    override fun onAutoComplete(url: String?, vararg objects: Any?) {
                        super.onAutoComplete(url, *objects)
                        channel.invokeMethod("playDidEnd", null)
                    }

                    // Playback counts as started only once the source is prepared, so "playing"
                    // reaches Dart after loading and not on the start request.
                    override fun onPrepared(url: String?, vararg objects: Any?) {
                        super.onPrepared(url, *objects)
                        isPlay = true
                        isPause = false
                        channel.invokeMethod("playing", null)
                    }

                    override fun onPlayError(url: String?, vararg objects: Any?) {
                        super.onPlayError(url, *objects)
                        channel.invokeMethod("error", null)
                    }

                    // Unlike onClickResume, this leaves isPlay and isPause unchanged and only
                    // notifies Dart.
                    override fun onClickStartIcon(url: String?, vararg objects: Any?) {
                        super.onClickStartIcon(url, *objects)
                        channel.invokeMethod("playing", null)
                    }

                    override fun onClickResume(url: String?, vararg objects: Any?) {
                        super.onClickResume(url, *objects)
                        isPlay = true
                        isPause = false
                        mVideo.danmakuOnResume();
                        channel.invokeMethod("playing", null)
                    }

                    // In fullscreen the current player is the full-window instance, so danmaku
                    // must be resumed on it rather than on mVideo. isPlay is not touched here.
                    override fun onClickResumeFullscreen(url: String?, vararg objects: Any?) {
                        super.onClickResumeFullscreen(url, *objects)
                        isPause = false
                        (mVideo.getCurrentPlayer() as VideoPlayer).danmakuOnResume()
                        channel.invokeMethod("playing", null)
                    }

                    override fun onClickStartThumb(url: String?, vararg objects: Any?) {
                        super.onClickStartThumb(url, *objects)
                    }

                    // Sets isPause so a later "play" call resumes instead of restarting.
                    override fun onClickStop(url: String?, vararg objects: Any?) {
                        super.onClickStop(url, *objects)
                        isPlay = false
                        isPause = true
                        channel.invokeMethod("pause", null)
                    }

                    // The fullscreen variant sets only isPause and leaves isPlay as it was.
                    override fun onClickStopFullscreen(url: String?, vararg objects: Any?) {
                        super.onClickStopFullscreen(url, *objects)
                        isPause = true
                        channel.invokeMethod("pause", null)
                    }

                    // Hides the top bar and title that the fullscreen button listener made
                    // visible, toggles the controls, then simulates a tap after 400 ms.
                    override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                        super.onQuitFullscreen(url, *objects)
                        channel.invokeMethod("exitFullScreen", null)
                        mVideo.topContainer.visibility = View.INVISIBLE
                        mVideo.titleTextView.visibility = View.INVISIBLE
                        mVideo.onClickUiToggle(null)
                        mVideo.postDelayed({
                            mVideo.onTap()
                        }, 400)
                    }

                    override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                        super.onEnterFullscreen(url, *objects)
                        channel.invokeMethod("enterFullScreen", null)
                    }
                }).build(mVideo)

        // 全屏时显示顶部栏和标题
        mVideo.fullscreenButton.setOnClickListener {
            mVideo.startWindowFullscreen(activity, true, true)
            mVideo.topContainer.visibility = View.VISIBLE
            mVideo.titleTextView.visibility = View.VISIBLE
        }
        mVideo.title = videoTitle

        // Channel names below are the contract with the Dart side.
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "addDanmaku" -> {
                    mVideo.insertDanmaku(call.arguments.toString());
                    result.success(true)
                }
                "replay" -> {
                    mVideo.startPlayLogic();
                    mVideo.reSetDanMakus();
                    result.success(true)
                }
                "resume" -> {
                    mVideo.currentPlayer.onVideoResume(false);
                    isPause = false
                    channel.invokeMethod("playing", null)
                    result.success("video stop")
                }
                "doubleTap" -> {
                    mVideo.onDoubleTap();
                    result.success(true)
                }
                "fullScreen" -> {
                    mVideo.startWindowFullscreen(activity, true, true);
                    result.success(true)
                }
                "exitFullScreen" -> {
                    result.success(GSYVideoManager.backFromWindowFull(activity))
                }
                "setDanmakus" -> {
                    mVideo.setUpDanMakus(call.arguments as List<String>);
                    result.success(true)
                }
                "tap" -> {
                    mVideo.onTap();
                    result.success(true)
                }
                "mute" -> {
                  GSYVideoManager.instance().setNeedMute(true)
                    result.success(true)
                }
                "play" -> {
                    if (isPause) {
                        mVideo.currentPlayer.onVideoResume(false);
                        channel.invokeMethod("playing", null)
                        isPause = false
                    } else {
                        mVideo.startPlayLogic();
                    }
                    result.success("video start")
                }
                "seek" -> {
                    // Seconds from Dart become milliseconds: 12 seeks to 12000. A non-Int argument
                    // is ignored, but the call still reports true.
                    if(call.arguments != null && call.arguments is Int ){
                        mVideo.seekTo((call.arguments as Int)*1000L)
                    }
                    result.success(true)
                }
                "stop" -> {
                    // Same as "pause" except that no "pause" event is sent back to Dart.
                    mVideo.currentPlayer.onVideoPause();
                    isPause = true
                    result.success("video stop")
                }
                "pause" -> {
                    mVideo.currentPlayer.onVideoPause();
                    isPause = true
                    channel.invokeMethod("pause", null)
                    result.success("video stop")
                }
                "reloadPlayer" -> {
                    mVideo.startPlayLogic()
                    result.success("video reloadPlayer")
                }
                "getProgress" -> {
                    // Integer division gives whole seconds, so 12750 ms reports 12.
                    result.success(mVideo.currentPosition / 1000)
                }
                "release" -> {
                    // Delegates to the same cleanup the platform view runs when it is disposed.
                    dispose()
                    result.success(true)
                }
                "setTitle" -> {
                    val title = call.arguments
                    if(title is String && title.isNotEmpty()){
                        mVideo.switchTitle(title)
                        result.success(true)
                    }else{
                        result.success(false)
                    }
                    
                }
                "switchResolutionUrls" ->{
                    // A non-list argument leaves the list empty, and the empty list is still
                    // passed to the player.
                    var resolutionUrls: List<ResolutionUrl> = listOf()
                    val arguments = call.arguments
                    if(arguments is List<*>){
                        resolutionUrls = arguments.map {
                            val map = it as Map<*, *>
                            ResolutionUrl(
                                map["url"].toString(),
                                map["resolution"].toString(),
                                true == map["isDefault"]
                            )
                        }
                    }
                    mVideo.switchResolutionUrls(resolutionUrls)
                    result.success(true)
                }
                "switchUrl"->{
                    val arguments = call.arguments
                    if (arguments != null) {
                        mVideo.switchUrl(arguments.toString())
                    }
                    result.success(true)
                }
                "getSpeed"->{
                    // Prefers the full-window player's speed when one exists, since that player is
                    // the one playing in fullscreen.
                    result.success(mVideo.fullWindowPlayer?.speed ?: mVideo.speed)
                }
                "getTitle"->{
                    result.success(mVideo.title)
                }
                "switchSpeed"->{
                    var arguments = call.arguments
                    // Only a Double listed in SPEEDS is accepted; for example, 1.5 becomes the
                    // label "1.5X". An Int such as 1 fails the type check and returns false.
                    if(arguments is Double &&  VideoPlayer.SPEEDS.contains(arguments)){
                        mVideo.switchSpeed("${arguments}X")
                        result.success(true)
                    }else{
                        result.success(false)
                    }

                }
                else -> {}
            }
        }
        // Registers this view so bottom-bar visibility and buffering start reach onVisible and
        // onVideoStartBuffer.
        mVideo.setOnBottomBarVisibleListener(this)
        mVideo.setOnVideoStartBufferListener(this)
    }

    /**
     * Stops the shared manager only if it is playing, then releases the current player. Any
     * exception is caught and dropped, so dispose never throws.
     */
    override fun dispose() {
        try {
            if (GSYVideoManager.instance().isPlaying) {
                GSYVideoManager.instance().stop()
            }
            mVideo.getCurrentPlayer().release()
        } catch (exception: Exception) {

        }
    }

    /**
     * Reports the visibility of the control bar to Dart as controlViewAppeared.
     */
    override fun onVisible(visible: Boolean) {
        channel.invokeMethod("controlViewAppeared", visible)
    }

    /**
     * Notifies Dart with "buffered" each time the player reports that buffering has started.
     */
    override fun onVideoStartBuffer() {
        channel.invokeMethod("buffered",null)
    }

}
