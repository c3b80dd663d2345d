/*
 * Checks calls made straight on a DzAdapter against what reaches the test backend: cast and
 * fullscreen events, player size and version, metadata, custom events and playback listeners. It
 * also checks how Pritenix keeps contexts by id. The player tests use playing() and
 * playerTestBackend() from the ExoPlayer tracking test file. Each test removes its context at the
 * end.
 */
package io.pritenix.sdk.exoplayer

import io.pritenix.sdk.BaseContextFactory
import io.pritenix.sdk.Pritenix
import io.pritenix.sdk.TestHost
import io.pritenix.sdk.TestHost.eventsOf
import io.pritenix.sdk.TestHost.text
import io.pritenix.sdk.TestHost.type
import io.pritenix.sdk.utils.AdapterCallbackListener
import io.pritenix.sdk.utils.DzPlaybackEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdapterCallsTest {

    private val backend = shared

    companion object {
        private val shared by lazy { playerTestBackend() }
    }

    @Before
    fun start() = TestHost.startSdk(backend)

    @Test
    fun `the adapter's own calls reach the backend`() {
        val (player, adapter) = playing(60_000)
        adapter.sendCastEvent(true)
        adapter.sendCastEvent(false)
        adapter.sendFullScreenEvent(true)
        adapter.sendFullScreenEvent(false)
        // The first argument is expected back as player_height and the second as player_width.
        adapter.setPlayerDimensions(480, 640)
        adapter.setPlayerVersion("2.19.1")
        adapter.setMetadata(mapOf("show" to "news"))
        adapter.generateEvent("chapter", mapOf("n" to 2))
        player.pause()
        // Metadata is cleared only after the pause has reached the backend, after the chapter
        // event that is checked for it was sent.
        TestHost.waitUntil { backend.eventsOf(adapter.id).any { it.type() == "pause" } }
        adapter.clearMetadata()

        val events = backend.eventsOf(adapter.id)
        assertEquals(listOf("cast_start", "cast_end", "fullscreen", "exit_fullscreen"),
            events.map { it.type() }.filter { it!!.startsWith("cast") || it.contains("fullscreen") })
        // Each cast event carries the casting flag from before the call: starting a cast reports
        // false, ending it reports true.
        assertEquals("false", events.single { it.type() == "cast_start" }.text("player", "casting"))
        assertEquals("true", events.single { it.type() == "cast_end" }.text("player", "casting"))
        val pause = events.single { it.type() == "pause" }
        assertEquals("480", pause.text("video", "player_height"))
        assertEquals("640", pause.text("video", "player_width"))
        assertEquals("2.19.1", pause.text("player", "player_version"))
        assertEquals("false", pause.text("player", "fullscreen"))
        // A custom event's name gets the custom_ prefix, and its custom section holds both the
        // adapter metadata and the event's own values, numbers as text.
        val chapter = events.single { it.type() == "custom_chapter" }
        assertEquals("news", chapter.text("custom", "show"))
        assertEquals("2", chapter.text("custom", "n"))
        assertEquals(emptyMap<String, Any>(), adapter.metadata)
        Pritenix.removeContext(adapter)
    }

    @Test
    fun `a playback listener gets the playhead while it moves, until it is removed`() {
        val (player, adapter) = playing(60_000)
        val playheads = mutableListOf<Long>()
        val listener = object : AdapterCallbackListener {
            override fun onPlaybackUpdate(playHeadMs: Long, livePlayHeadMs: Double?) {
                playheads.add(playHeadMs)
            }

            override fun onAdPlaybackEvents(event: DzPlaybackEvent) {}
        }
        adapter.addPlaybackListener(listener)
        TestHost.idle(700)
        adapter.removePlaybackListener(listener)
        val count = playheads.size
        TestHost.idle(500)

        // Over 700 ms at least two updates must arrive in non-decreasing order, and none may
        // arrive after the listener is removed.
        assertTrue(count >= 2)
        assertEquals(playheads.sorted(), playheads)
        assertEquals(count, playheads.size)
        player.stop()
        Pritenix.removeContext(adapter)
    }
}

@RunWith(RobolectricTestRunner::class)
class ContextRegistryTest {

    @Test
    fun `contexts are kept by id, listed, removed by id and cleared`() {
        TestHost.startSdk(playerTestBackend())
        val space = BaseContextFactory.create()
        val first = Pritenix.createContext(exoPlayer(), space)
        // Asking again with the same space returns the same adapter even for a different player,
        // while a call without a space makes a new one.
        assertSame(first, Pritenix.createContext(exoPlayer(), space))
        val other = Pritenix.createContext(exoPlayer())
        assertEquals(setOf(first, other), Pritenix.playerContexts().toSet())

        Pritenix.removeContext(first.id)
        assertTrue(first.isDestroyed)
        assertEquals(listOf(other), Pritenix.playerContexts())

        // clear() also destroys the context still registered.
        Pritenix.clear()
        assertTrue(other.isDestroyed)
    }
}
