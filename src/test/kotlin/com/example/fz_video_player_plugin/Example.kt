/*
 * Opens a view on a web URL and sends a run of calls, printing each reply with the events it
 * caused and clearing the sent list after each; it asserts nothing.
 */
package com.example.fz_video_player_plugin

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The Dart app's part.
@RunWith(RobolectricTestRunner::class)
class Example : Host() {
    @Test
    fun plays() {
        open("url" to "https://example.com/a.mp4")
        for (call in listOf("seek" to 30, "pause", "getProgress", "play", "fullScreen", "exitFullScreen", "release")) {
            println("$call -> ${calls(call)}, events: $events")
            engine.binaryMessenger.sent.clear()
        }
    }
}
