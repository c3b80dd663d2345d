/*
 * Drives a Bitmovin player through playback, stalls, quality switches and an error, then checks
 * the events that reach a test backend for the player's context. Each test builds a player with
 * autoplay on and tracks it with Pritenix.createContext before loading an HLS source. It then
 * makes player calls and waits until a chosen event type has reached the backend. All tests of the
 * class share one backend, so each one reads only the events under its own adapter's id.
 */
package io.pritenix.sdk.bitmovin

import com.bitmovin.player.api.PlaybackConfig
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.event.PlayerErrorCode
import com.bitmovin.player.api.event.VideoQuality
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import io.pritenix.backend.Backend
import io.pritenix.sdk.DzAdapter
import io.pritenix.sdk.Pritenix
import io.pritenix.sdk.TestHost
import io.pritenix.sdk.TestHost.attribute
import io.pritenix.sdk.TestHost.eventsOf
import io.pritenix.sdk.TestHost.metric
import io.pritenix.sdk.TestHost.text
import io.pritenix.sdk.TestHost.type
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BitmovinTrackingTest {

    /**
     * JUnit builds a new instance for each test, so the backend is kept in the companion and built
     * once, on first use.
     */
    private val backend = shared

    companion object {
        private val shared by lazy { TestHost.backend() }
    }

    @Before
    fun start() = TestHost.startSdk(backend)

    private fun Backend.typesOf(adapter: DzAdapter) = eventsOf(adapter.id).map { it.type() }

    /**
     * The context is made before load, so its events begin with player_ready; seconds sets the
     * player's mediaDuration, and 2.0 lets the first test play to the end.
     */
    private fun playing(seconds: Double): Pair<Player, DzAdapter> {
        val config = PlayerConfig(PlaybackConfig(isAutoplayEnabled = true))
        val player = Player.create(RuntimeEnvironment.getApplication(), config).apply { mediaDuration = seconds }
        val adapter = Pritenix.createContext(player)
        player.load(SourceConfig("https://cdn.example/show.m3u8", SourceType.Hls, title = "Show"))
        return player to adapter
    }

    @Test
    fun `Bitmovin playback reaches the backend as events`() {
        val (player, adapter) = playing(2.0)
        TestHost.idle(400)
        player.pause()
        TestHost.idle(300)
        player.play()
        player.seek(1.5)
        TestHost.waitUntil { "playback_complete" in backend.typesOf(adapter) }

        // The list must match exactly and in order: resume comes after the second playing, and the
        // seek gives only seek_end.
        assertEquals(listOf("player_ready", "media_request", "buffer_start", "buffer_end", "media_loaded",
            "playback_start", "playing", "pause", "playing", "resume", "seek_end", "playback_complete"),
            backend.typesOf(adapter))
        val events = backend.eventsOf(adapter.id)
        val seek = events.single { it.type() == "seek_end" }
        // seek(1.5) takes seconds and the end point is sent as 1500 ms; the start point only has
        // to fall between 300 and 1000 ms, around where the 400 ms of play stopped.
        assertEquals("1500", seek.attribute("seek_end_point_ms"))
        assertEquals(true, seek.attribute("seek_start_point_ms")!!.toLong() in 300..1_000)
        val complete = events.last()
        assertEquals("Bitmovin Player", complete.text("player", "player_name"))
        assertEquals("Show", complete.text("video", "title"))
        assertEquals("https://cdn.example/show.m3u8", complete.text("video", "source"))
    }

    @Test
    fun `stalls and quality changes map to their events, and removing the context stops it`() {
        val (player, adapter) = playing(60.0)
        player.stall()
        player.endStall()
        player.switchVideoQuality(VideoQuality(4_000_000, 1920, 1080))
        player.switchVideoQuality(VideoQuality(1_000_000, 640, 360))
        player.switchVideoQuality(VideoQuality(3_000_000, 1280, 720))
        Pritenix.removeContext(adapter)
        TestHost.waitUntil { "stop" in backend.typesOf(adapter) }

        val types = backend.typesOf(adapter)
        // stall_start must be followed at once by buffer_start; if stall_start were missing,
        // indexOf gives -1 and subList throws.
        assertEquals(listOf("stall_start", "buffer_start"), types.subList(types.indexOf("stall_start"), types.indexOf("stall_start") + 2))
        // Only two rendition changes are expected: 4 Mbps to 1 Mbps is down, then 1 Mbps to 3 Mbps
        // is up.
        assertEquals(listOf("down", "up"), backend.eventsOf(adapter.id).filter { it.type() == "rendition_change" }.map { it.attribute("abs_shift") })
        // bitrates in kbps and the buffer level in ms, as ExoPlayer gives them
        val down = backend.eventsOf(adapter.id).first { it.type() == "rendition_change" }
        // 976 is 1,000,000 divided by 1024 and truncated, the bitrate switched to in the down
        // change.
        assertEquals(listOf(976.0, 125.0, 10_000.0),
            listOf("rendition_video_bitrate_kbps", "rendition_audio_bitrate_kbps", "buffer_length_ms").map { down.metric(it) })
        assertEquals("stop", types.last())
    }

    @Test
    fun `a player error is sent with the code's value and the message`() {
        val (player, adapter) = playing(60.0)
        player.fail(PlayerErrorCode.SourceError, "Source error")
        TestHost.waitUntil { "error" in backend.typesOf(adapter) }

        val error = backend.eventsOf(adapter.id).single { it.type() == "error" }
        // The code is expected as the PlayerErrorCode's numeric value in text, with the message
        // unchanged.
        assertEquals("2001", error.attribute("error_code"))
        assertEquals("Source error", error.attribute("error_msg"))
    }
}
