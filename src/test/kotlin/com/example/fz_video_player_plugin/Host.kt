/*
 * Each test gets a new activity and plugin wired to the recording channel stubs. Every media
 * reports 60 000 ms and prepares 100 ms after start, and media holds the last one created. Views
 * open with id 1, so calls reach the fz_video_player_1 handler, each followed by one 10 ms step.
 */
package com.example.fz_video_player_plugin

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration

// The engine and the Dart app: opens a view, calls it, hears its events.
open class Host {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val engine = FlutterPlugin.FlutterPluginBinding()
    /**
     * Each sent call as method:arguments, or just the method when it has no arguments.
     */
    val events get() = engine.binaryMessenger.sent.map { listOfNotNull(it.method, it.arguments).joinToString(":") }
    lateinit var media: ShadowMediaPlayer
    lateinit var view: View

    init {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 100) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> media = shadow }
        // Frame callbacks then wait for the looper clock, which only idle advances.
        ShadowChoreographer.setPaused(true)
        val plugin = FzVideoPlayerPlugin()
        plugin.onAttachedToEngine(engine)
        plugin.onAttachedToActivity { activity }
    }

    fun open(vararg args: Pair<String, Any>) {
        // Later pairs replace earlier keys, so a url argument overrides the default u; 500 ms
        // covers preparation.
        view = engine.platformViewRegistry.factories.getValue("fz_video_player").create(activity, 1, hashMapOf("url" to "u", *args)).view
        activity.setContentView(view)
        idle(500)
    }

    fun calls(vararg calls: Any) = calls.map {
        val (method, args) = it as? Pair<*, *> ?: (it to null)
        var reply: Any? = null
        engine.binaryMessenger.handlers.getValue("fz_video_player_1").onMethodCall(MethodCall(method as String, args)) { r -> reply = r }
        idle(0)
        reply
    }

    fun url() = media.sourceUri.toString()

    /**
     * findViewsWithText matches visible views whose text contains the given text, ignoring case,
     * so hidden buttons count 0.
     */
    fun find(text: String) = ArrayList<View>().also { view.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    fun tap(vararg texts: String) = texts.forEach { find(it).single().performClick() }

    // Small steps, so that animation frames run as the clock goes.
    fun idle(ms: Int) = repeat(ms / 10 + 1) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10)) }
}
