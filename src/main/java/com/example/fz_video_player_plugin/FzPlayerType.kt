/*
 * Lists the player types; VIDEO is the only one.
 */
package com.example.fz_video_player_plugin

enum class FzPlayerType { VIDEO }
