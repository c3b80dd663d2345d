/*
 * Plays an ExoPlayer under a tracked context and checks the events, attributes and metrics sent to
 * a test backend. The cases covered are content playback, stalls, volume, renditions, surface
 * size, errors, live streams and context removal. The top-level helpers build the backend config,
 * a player with a set length, a sample item and a playing, tracked player, and the other ExoPlayer
 * test file uses them too. Each test waits for a chosen event type before it asserts, and it
 * filters by adapter id because the class shares one backend.
 */
package io.pritenix.sdk.exoplayer

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import io.pritenix.backend.Backend
import io.pritenix.sdk.DzAdapter
import io.pritenix.sdk.Pritenix
import io.pritenix.sdk.TestHost
import io.pritenix.sdk.TestHost.attribute
import io.pritenix.sdk.TestHost.eventsOf
import io.pritenix.sdk.TestHost.metric
import io.pritenix.sdk.TestHost.text
import io.pritenix.sdk.TestHost.type
import io.pritenix.sdk.TestHost.with
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The config the player tests run with: heartbeats each second, a qualified view at 1 s. */
fun playerTestBackend(): Backend = TestHost.backend {
    // Content milestones are also set at 25 and 50 percent.
    it.with("heartbeat_interval_ms", JsonPrimitive(1000))
        .with("content_qv_sec", JsonArray(listOf(JsonPrimitive(1))))
        .with("content_milestone_percent", JsonArray(listOf(JsonPrimitive(25), JsonPrimitive(50))))
}

/**
 * The length defaults to 4 s, which the content test plays to the end; the other tests pass 60 s.
 */
fun exoPlayer(durationMs: Long = 4_000): ExoPlayer =
    ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build().apply { mediaDurationMs = durationMs }

/**
 * Its title, id and URI come back in the video section of events as title, asset_id and source.
 */
val clip: MediaItem = MediaItem.Builder()
    .setUri("https://cdn.example/clip.mp4")
    .setMimeType("video/mp4")
    .setMediaId("asset-1")
    .setMediaMetadata(MediaMetadata.Builder().setTitle("Clip").build())
    .build()

/** Loads [clip] and plays it on a new tracked player. */
fun playing(durationMs: Long = 4_000): Pair<ExoPlayer, DzAdapter> {
    val player = exoPlayer(durationMs)
    // The context is made before the item is set and prepared, so the tracked events begin with
    // player_ready and media_request.
    val adapter = Pritenix.createContext(player)
    player.setMediaItem(clip)
    player.prepare()
    player.play()
    return player to adapter
}

@RunWith(RobolectricTestRunner::class)
class ExoPlayerTrackingTest {

    private val backend = shared

    companion object {
        private val shared by lazy { playerTestBackend() }
    }

    @Before
    fun start() = TestHost.startSdk(backend)

    private fun Backend.typesOf(adapter: DzAdapter) = eventsOf(adapter.id).map { it.type() }

    private fun Backend.last(adapter: DzAdapter, type: String): JsonObject = eventsOf(adapter.id).last { it.type() == type }

    @Test
    fun `content playback reaches the backend as events`() {
        val (player, adapter) = playing()
        TestHost.idle(1_300)
        player.pause()
        TestHost.idle(400)
        player.play()
        player.seekTo(2_000)
        TestHost.waitUntil { "playback_complete" in backend.typesOf(adapter) }

        val timed = setOf("heartbeat", "milestone", "qualified_view")
        // Heartbeats, milestones and qualified views depend on timing, so they are filtered out;
        // the rest must match in order, including the buffer pair and playing after the seek.
        assertEquals(listOf("player_ready", "media_request", "buffer_start", "buffer_end", "media_loaded",
            "playback_start", "playing", "pause", "playing", "resume", "seek_end", "buffer_start", "buffer_end",
            "playing", "playback_complete"), backend.typesOf(adapter).filter { it !in timed })
        val events = backend.eventsOf(adapter.id)
        assertTrue(events.drop(1).all { it.text("video", "media_type") == "content" })
        val heartbeats = events.filter { it.type() == "heartbeat" }.map { it.attribute("heartbeat_count") }
        // Heartbeat counts must run 1, 2, 3 with no gaps, and maxOf makes the expected list at
        // least [1], so a run with no heartbeat fails too.
        assertEquals((1..maxOf(1, heartbeats.size)).map { "$it" }, heartbeats)
        // On a 4 s clip, 25 % falls at 1 s, inside the first 1.3 s of play, and 50 % falls at 2 s,
        // reached by the seek; each must be sent exactly once.
        assertEquals(listOf("25", "50"), events.filter { it.type() == "milestone" }.map { it.attribute("milestone_percent") })
        assertEquals("1", backend.last(adapter, "qualified_view").attribute("qualified_view_sec"))
        val seek = backend.last(adapter, "seek_end")
        assertEquals("2000", seek.attribute("seek_end_point_ms"))
        // The start point only has to lie between 1 and 1999 ms, since the pause falls at about
        // 1.3 s but its exact time varies.
        assertTrue(seek.attribute("seek_start_point_ms")!!.toLong() in 1..1_999)

        val complete = backend.last(adapter, "playback_complete")
        assertEquals("Google ExoPlayer", complete.text("player", "player_name"))
        assertEquals("VOD", complete.text("player", "streaming_type"))
        assertEquals("MP4", complete.text("player", "streaming_protocol"))
        assertEquals("false", complete.text("player", "muted"))
        assertEquals("Clip", complete.text("video", "title"))
        assertEquals("https://cdn.example/clip.mp4", complete.text("video", "source"))
        assertEquals("4", complete.text("video", "duration_sec"))
        assertEquals("asset-1", complete.text("video", "asset_id"))
        // The lower bounds leave timing slack: about 1.3 s played before the pause and 2 s after
        // the seek, 400 ms paused, and the playhead ending near 4 s.
        assertTrue(complete.metric("playback_duration_ms")!! >= 2_000)
        assertTrue(complete.metric("pause_duration_ms")!! >= 300)
        assertTrue(complete.metric("num_requests_content")!! >= 1)
        assertTrue(complete.metric("playhead_position_sec")!! >= 3)
    }

    @Test
    fun `stalls, volume, renditions and surface sizes become their events and metrics`() {
        val (player, adapter) = playing(60_000)
        TestHost.idle(300)
        player.startBuffering()
        TestHost.idle(500)
        player.finishBuffering()
        player.volume = 0f
        player.volume = 0.5f
        player.switchVideoFormat(Format(4_096_000, 1920, 1080))
        player.switchVideoFormat(Format(1_024_000, 640, 360))
        player.switchVideoFormat(Format(3_072_000, 1280, 720))
        player.resizeSurface(1280, 720)
        player.pause()
        TestHost.waitUntil { "pause" in backend.typesOf(adapter) }

        val types = backend.typesOf(adapter)
        val stall = types.indexOf("stall_start")
        // The stall must appear as exactly these five types in a row.
        assertEquals(listOf("stall_start", "buffer_start", "buffer_end", "stall_end", "playing"), types.subList(stall, stall + 5))
        val afterStall = backend.last(adapter, "stall_end")
        // The 500 ms between starting and finishing buffering must count as at least 300 ms of
        // both stall and buffering.
        assertTrue(afterStall.metric("stall_duration_ms")!! >= 300)
        assertTrue(afterStall.metric("buffer_duration_ms")!! >= 300)
        assertEquals(1.0, afterStall.metric("stall_count_content"))
        // Volume 0 gives mute before its volume_change, and 0.5 gives unmute before its
        // volume_change.
        assertEquals(listOf("mute", "volume_change", "unmute", "volume_change"), types.filter { it in setOf("mute", "unmute", "volume_change") })
        // Only two changes are sent: 4,096,000 to 1,024,000 bps, which is 4000 to 1000 after
        // dividing by 1024, is down, and the move to 3,072,000 is up.
        assertEquals(listOf("down", "up"), backend.eventsOf(adapter.id).filter { it.type() == "rendition_change" }.map { it.attribute("abs_shift") })
        val pause = backend.last(adapter, "pause")
        assertEquals("720", pause.text("video", "player_height"))
        assertEquals("1280", pause.text("video", "player_width"))
        // The rendition name follows the last format's height, 720 giving 720p, and the surface
        // comes back as 1280 wide and 720 high.
        assertEquals("720p", pause.text("event", "metrics", "rendition_name"))
        // all the buffering of the stall, up to its end, is stall time
        val buffered = pause.metric("buffer_duration_content_ms")!! - (backend.last(adapter, "stall_start").metric("buffer_duration_content_ms") ?: 0.0)
        assertEquals(buffered, pause.metric("stall_duration_content_ms"))
        Pritenix.removeContext(adapter)
    }

    @Test
    fun `a player error is sent with its code and message`() {
        val (player, adapter) = playing(60_000)
        player.fail(PlaybackException("Source error", null, 2001))
        TestHost.waitUntil { "error" in backend.typesOf(adapter) }

        val error = backend.last(adapter, "error")
        // The exception's code 2001 is sent as the text 2001, and the error counts once in
        // num_errors_content.
        assertEquals("2001", error.attribute("error_code"))
        assertEquals("Source error", error.attribute("error_msg"))
        assertEquals(1.0, error.metric("num_errors_content"))
    }

    @Test
    fun `a live stream is reported as Live and reaches no content milestone`() {
        // Marking the player live makes streaming_type Live; 1.2 s of play would pass the 25 %
        // point of the 4 s length, yet no milestone may be sent.
        val player = exoPlayer().apply { mediaIsLive = true }
        val adapter = Pritenix.createContext(player)
        player.setMediaItem(clip)
        player.prepare()
        player.play()
        TestHost.idle(1_200)
        player.pause()
        TestHost.waitUntil { "pause" in backend.typesOf(adapter) }

        assertEquals("Live", backend.last(adapter, "playing").text("player", "streaming_type"))
        assertTrue("milestone" !in backend.typesOf(adapter))
        Pritenix.removeContext(adapter)
    }

    @Test
    fun `removing the context sends stop and leaves the player with no listener of the SDK`() {
        val (player, adapter) = playing(60_000)
        TestHost.idle(300)
        Pritenix.removeContext(adapter)
        TestHost.waitUntil { "stop" in backend.typesOf(adapter) }
        val sent = backend.eventsOf(adapter.id).size

        player.pause()
        player.volume = 0f
        TestHost.idle(500)
        // After stop, pausing and muting must add no events, which shows the SDK's listener is
        // gone from the player.
        assertEquals(sent, backend.eventsOf(adapter.id).size)
        assertTrue(adapter.isDestroyed)
        assertTrue(adapter !in Pritenix.playerContexts())
    }
}
