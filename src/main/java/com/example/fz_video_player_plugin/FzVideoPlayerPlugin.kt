/*
 * Registers a view factory under VIEW_TYPE that builds one FzVideoView per platform view. Each
 * view gets its own MethodChannel named from the view id, e.g. fz_video_player_1 for id 1, and the
 * activity kept by onAttachedToActivity. onAttachedToActivity must run before any view is created,
 * or the !! throws.
 */
package com.example.fz_video_player_plugin

import android.app.Activity
import android.content.Context
import com.example.fz_video_player_plugin.view.FzVideoView
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.*
import io.flutter.plugin.common.*
import io.flutter.plugin.platform.*

class FzVideoPlayerPlugin : FlutterPlugin, ActivityAware {
    private var activity: Activity? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        binding.platformViewRegistry.registerViewFactory(VIEW_TYPE, object : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
            override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
                FzVideoView(viewId, args, MethodChannel(binding.binaryMessenger, "${VIEW_TYPE}_$viewId"), activity!!)
        })
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    companion object {
        const val VIEW_TYPE = "fz_video_player"
    }
}
