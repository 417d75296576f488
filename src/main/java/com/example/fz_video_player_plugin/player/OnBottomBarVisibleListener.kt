/*
 * Told by VideoPlayer, after each toggle, whether the bottom bar is visible.
 */
package com.example.fz_video_player_plugin.player

interface OnBottomBarVisibleListener {
    fun onVisible(visible: Boolean)
}
