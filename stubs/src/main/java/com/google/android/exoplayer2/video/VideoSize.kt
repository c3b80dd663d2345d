// Stand-in for ExoPlayer 2's VideoSize (see ExoPlayer.kt).
package com.google.android.exoplayer2.video

class VideoSize(val width: Int, val height: Int)
