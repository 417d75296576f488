/*
 * Robolectric tests that open one video view through Host with Dart-style arguments, make channel
 * calls or tap buttons by their text, move the clock, and check replies, sent events, the media's
 * source and what is on screen, mostly in one expected list per test. Timings rest on Host's
 * media, which lasts 60 000 ms and is prepared 100 ms after each start.
 */
package com.example.fz_video_player_plugin

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class FzVideoViewTest : Host() {
    @Test
    fun opensFromArgumentsStartsByItselfLoopsAndReleases() {
        open("filePath" to "/v", "title" to "A", "seekTime" to 12, "speed" to 2, "looping" to true,
            "requestHeader" to hashMapOf("a" to "b"), "resolutionUrls" to listOf<Any>())
        val replies = calls("getProgress", "getSpeed", "getTitle", "setTitle" to "B", "setTitle" to "", "getTitle")
        // Runs past the 60 000 ms duration; with looping on, no playDidEnd should follow the one
        // playing event.
        idle(60_000)
        assertEquals(listOf("playing", 12, 2f, "A", true, false, "B", "/v"), events + replies + url())
        calls("release")
        assertEquals(ShadowMediaPlayer.State.END, media.state)
    }

    @Test
    fun controlsPauseResumeSeekAndRestart() {
        open()
        calls("seek" to 5, "pause", "resume", "stop", "play")
        tap("Pause", "Play")
        val replies = calls("getProgress", "replay", "reloadPlayer")
        idle(500)
        assertEquals(listOf(5, true, "video reloadPlayer", 0), replies + calls("getProgress"))
        assertEquals(listOf("playing", "pause", "playing", "playing", "pause", "playing", "playing"), events)
    }

    @Test
    fun endSendsPlayDidEndAndBadSourceSendsError() {
        ShadowMediaPlayer.addException(DataSource.toDataSource("bad"), java.io.IOException())
        open()
        calls("pause", "resume")
        idle(60_000)
        // Each call idles one 10 ms step, less than the 100 ms preparation, so nothing play
        // restarts can report playing before the bad source fails.
        calls("play", "switchUrl" to "bad")
        assertEquals(listOf("playing", "pause", "playing", "playDidEnd", "error"), events)
    }

    @Test
    fun fullScreenGoesInAndOut() {
        open("lockLand" to true)
        tap("Full", "Pause")
        val seen = listOf(activity.requestedOrientation) + calls("seek" to 5, "play", "getProgress", "exitFullScreen", "exitFullScreen", "fullScreen")
        assertEquals(listOf(SCREEN_ORIENTATION_LANDSCAPE, true, "video start", 5, true, false, true), seen)
        assertEquals(listOf("enterFullScreen", "exitFullScreen", "enterFullScreen"), events.filter { "Full" in it })
    }

    @Test
    fun speedAndMuteButtonsAndCalls() {
        open("speedEnable" to true, "speed" to 1.5, "mute" to true)
        // 1.5 is index 4 of SPEEDS, so the taps go to 2.0 and then wrap to 0.5, matching the
        // onSpeedChanged events.
        tap("1.5X", "2.0X")
        // 3.0 is not in SPEEDS and is expected back as false; leftVolume 0 shows the opening mute.
        val seen = calls("switchSpeed" to 0.75, "switchSpeed" to 3.0, "getSpeed") + media.leftVolume
        tap("0.75X", "Muted")
        calls("mute")
        idle(1000)
        tap("Muted")
        assertEquals(listOf(true, false, 0.75f, 0f, 1f, "playing", "onSpeedChanged:2.0", "onSpeedChanged:0.5", "onSpeedChanged:1.0",
            "onMuteChanged:false", "onMuteChanged:false"), seen + media.leftVolume + events)
    }

    @Test
    fun sourcesPlayFromThePositionReachedAndKeyFramesMarkTheSeekBar() {
        open("keyFrames" to listOf("45", "15"),
            "resolutionUrls" to listOf(mapOf("url" to "a", "resolution" to "SD"), mapOf("url" to "b", "resolution" to "HD", "isDefault" to true)))
        val layer = ((find("Pause")[0].parent as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(1) as ViewGroup
        val width = layer.width - layer.paddingLeft - layer.paddingRight
        // Keys at 15 s and 45 s of the 60 000 ms media weigh 0.25, then 0.5, before each 4 px
        // mark, so the marks, children 1 and 3, stand at 2 and 7 tenths of the track.
        val played = mutableListOf<Any>(listOf(1, 3).map { (layer.getChildAt(it).left - layer.paddingLeft) * 10 / width }, url())
        calls("seek" to 20)
        tap("HD")
        idle(500)
        // A String plus a list plus an Int joins as text, so a[20]1 reads as source a, progress 20
        // and one visible SD button.
        played += url() + calls("getProgress") + find("SD").size
        calls("switchResolutionUrls" to listOf(mapOf("url" to "c", "resolution" to "4K")))
        idle(500)
        played += url() + calls("getProgress")
        // Expected afterwards, as d[0]0: source d played from 0, the null switchUrl having changed
        // nothing, and no visible 4K button.
        calls("switchResolutionUrls" to "none", "switchUrl" to "d", "switchUrl" to null)
        idle(500)
        played += url() + calls("getProgress") + find("4K").size
        assertEquals(listOf(listOf(2, 7), "b", "a[20]1", "c[20]", "d[0]0"), played)
    }

    @Test
    fun danmakusComeInTurnCycleAndHaltWithThePlayer() {
        open("danmakuEnable" to true, "isDanmakuCycle" to true)
        calls("setDanmakus" to listOf("#1", "#2"))
        // run shoots about once a second from about 0.1 s after opening, so by about 3.5 s #1, #2
        // and #1 again are flying, none past its five seconds.
        idle(3000)
        val places = { find("#").map { it.translationX } }
        val seen = listOf(find("#1").size, find("#2").size)
        calls("pause")
        val paused = places()
        idle(1000)
        val halted = paused == places()
        calls("resume")
        idle(500)
        assertEquals(listOf(2, 1, true, false), seen + halted + (paused == places()))
        calls("replay", "addDanmaku" to "#3")
        assertEquals(listOf("#3"), find("#").map { (it as android.widget.TextView).text })
    }

    @Test
    fun tapsToggleTheBarPauseOrResumeAndBufferingIsHeard() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 100).apply { scheduleBufferUnderrunAtOffset(1000, 500) } }
        open()
        calls("tap", "tap", "doubleTap", "doubleTap", "setDanmakus" to listOf("#1"), "addDanmaku" to "#2")
        idle(2000)
        // Two taps hide, then show the bar, and two double taps pause, then resume; without
        // danmakuEnable or speedEnable, no texts and no X label are expected.
        assertEquals(listOf("playing", "controlViewAppeared:false", "controlViewAppeared:true", "pause", "playing", "buffered", 0, 0),
            events + find("#").size + find("X").size)
    }
}
