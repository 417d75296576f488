/*
 * Called by VideoPlayer when the media reports that buffering has started.
 */
package com.example.fz_video_player_plugin.custom

interface OnVideoStartBufferListener {
    fun onVideoStartBuffer()
}
