/*
 * Drives fake MediaTailor sessions attached to tracked ExoPlayer content and checks both
 * directions of the link: ad tracking events that a session reports must reach the test backend as
 * ad events, and player pauses, playheads, skips and clicks must flow back into the session. Each
 * test builds content with content(), calls setupAdSession on the adapter and feeds ad events
 * through the session. It then waits on, or reads, the backend events for that adapter's id. The
 * live test also checks that a second setupAdSession on one adapter does not deliver playhead
 * updates twice.
 */
package io.pritenix.sdk.mediatailor

import android.view.View
import com.amazon.mediatailorsdk.AdData
import com.amazon.mediatailorsdk.AdTrackingEvent
import com.amazon.mediatailorsdk.PlaybackEvent
import com.amazon.mediatailorsdk.Session
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import io.pritenix.sdk.DzAdapter
import io.pritenix.sdk.Pritenix
import io.pritenix.sdk.TestHost
import io.pritenix.sdk.TestHost.attribute
import io.pritenix.sdk.TestHost.eventsOf
import io.pritenix.sdk.TestHost.text
import io.pritenix.sdk.TestHost.type
import io.pritenix.sdk.TestHost.with
import io.pritenix.sdk.exoplayer.createContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The backend's ad_milestone_percent sets the milestone targets to 25 and 50 percent, and the ad
 * milestone assertion relies on them.
 */
fun mediaTailorBackend() =
    TestHost.backend { it.with("ad_milestone_percent", JsonArray(listOf(JsonPrimitive(25), JsonPrimitive(50)))) }

/** Content playing on a new tracked ExoPlayer. */
fun content(durationMs: Long, live: Boolean = false): Pair<ExoPlayer, DzAdapter> {
    val player = ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build().apply {
        mediaDurationMs = durationMs
        mediaIsLive = live
        // The live window start of 1_000_000 ms becomes the 1_000.0 s gap between live playhead
        // and playhead that the live test expects, once both are sent in seconds.
        liveWindowStartMs = 1_000_000
    }
    val adapter = Pritenix.createContext(player)
    player.setMediaItem(MediaItem.Builder().setUri("https://cdn.example/movie.m3u8").build())
    player.prepare()
    player.play()
    return player to adapter
}

fun adView() = View(RuntimeEnvironment.getApplication())

@RunWith(RobolectricTestRunner::class)
class MediaTailorSessionTest {

    // One lazily built backend is shared by every test in the class, so events are told apart by
    // adapter id through eventsOf and typed.
    private val backend = shared

    companion object {
        private val shared by lazy { mediaTailorBackend() }
    }

    @Before
    fun start() = TestHost.startSdk(backend)

    // Gives each event as its type and media type, such as "pause/ad" or "playing/content".
    private fun typed(adapter: DzAdapter) = backend.eventsOf(adapter.id).map { "${it.type()}/${it.text("video", "media_type")}" }

    @Test
    fun `a session's ads reach the backend, and the session follows the content`() {
        val (player, adapter) = content(3_000)
        val session = Session()
        adapter.setupAdSession(session, adView(), "https://cdn.example/movie.m3u8")
        val ad = AdData("mt-1", duration = 2.5, start = 0.0, availStart = 0.0, availDuration = 2.0, adTitle = "Spot",
            adSystem = "MediaTailor", creativeId = "cr-1", skipOffset = 5.0, videoClickThrough = "https://ads.example/mt-1")
        for (event in listOf(AdTrackingEvent.LOADED, AdTrackingEvent.START, AdTrackingEvent.IMPRESSION)) session.track(ad, event)
        TestHost.idle(1_200)
        session.progress(ad, 1.0, 1.0)
        for (event in listOf(AdTrackingEvent.FIRST_QUARTILE, AdTrackingEvent.MID_POINT)) session.track(ad, event)
        // The pause and resume during the ad must show up as pause/ad and resume/ad at the
        // backend, and as PAUSE and RESUME on the session.
        player.pause()
        TestHost.idle(200)
        player.play()
        for (event in listOf(AdTrackingEvent.THIRD_QUARTILE, AdTrackingEvent.CLICK_THROUGH, AdTrackingEvent.COMPLETE)) session.track(ad, event)
        session.end(ad)
        adapter.trackAdSkip()
        adapter.trackAdClick()
        // Waits for the content's completion, which is the last entry of the expected list.
        TestHost.waitUntil { "playback_complete/content" in typed(adapter) }

        // Heartbeats and content milestones are dropped here, and everything before the ad's
        // media_loaded is cut off below. This leaves only the ad sequence and the content events
        // that follow it.
        val types = typed(adapter).filter { !it.startsWith("heartbeat") && it != "milestone/content" }
        val loaded = types.indexOf("media_loaded/ad")
        assertEquals(listOf("media_loaded/ad", "ad_break_start/ad", "playback_start/ad", "ad_impression/ad", "milestone/ad",
            "pause/ad", "resume/ad", "ad_click/ad", "playback_complete/ad", "ad_break_end/ad", "playing/content",
            "playback_complete/content"), types.drop(loaded))
        val events = backend.eventsOf(adapter.id)
        // at 1 s into the 2.5 s ad: 40 %
        assertEquals(listOf("25"), events.filter { it.type() == "milestone" && it.text("video", "media_type") == "ad" }
            .map { it.attribute("milestone_percent") })
        val adStart = events.first { it.type() == "playback_start" && it.text("video", "media_type") == "ad" }
        assertEquals("mt-1", adStart.text("ad", "ad_id"))
        // With an avail start of 0.0, the ad is expected as a pre-roll.
        assertEquals("pre", adStart.text("ad", "ad_position"))
        assertEquals("2", adStart.text("ad", "ad_duration_sec"))
        assertEquals("Spot", adStart.text("ad", "ad_partner"))
        assertEquals("https://ads.example/mt-1", adStart.text("ad", "adClickUrl"))

        assertEquals(listOf(PlaybackEvent.PAUSE, PlaybackEvent.RESUME, PlaybackEvent.END), session.playbackEvents)
        assertTrue(session.playheads.size >= 3)
        // The playheads sent to the session must be in non-decreasing order, and for non-live
        // content none of them carries a live playhead.
        assertEquals(session.playheads.map { it.first }.sorted(), session.playheads.map { it.first })
        assertTrue(session.playheads.all { it.second == null })
        // The adapter's trackAdSkip and trackAdClick must each reach the session exactly once.
        assertEquals(1, session.skips)
        assertEquals(1, session.clickthroughs)

        // After removeSession the same calls must no longer reach the session, so both counts stay
        // at 1.
        adapter.removeSession()
        adapter.trackAdSkip()
        adapter.trackAdClick()
        assertEquals(1, session.skips)
        assertEquals(1, session.clickthroughs)
    }

    @Test
    fun `an ad's position comes from its avail start and the playhead`() {
        val (player, adapter) = content(60_000)
        val session = Session()
        adapter.setupAdSession(session, adView(), "https://cdn.example/movie.m3u8")
        // With the playhead at 30 s of 60 s content, avail starts of 5.0 and 10.0 are expected to
        // give the positions mid and post.
        player.seekTo(30_000)
        for ((id, availStart) in listOf("mid" to 5.0, "post" to 10.0)) {
            val ad = AdData(id, duration = 20.0, start = 30.0, availStart = availStart, availDuration = 20.0)
            session.track(ad, AdTrackingEvent.START)
            session.track(ad, AdTrackingEvent.SKIP)
        }
        // Each of the two ads is started and then skipped, so two ad_skip/ad events mean both ads
        // have been handled.
        TestHost.waitUntil { typed(adapter).count { it == "ad_skip/ad" } == 2 }

        assertEquals(listOf("mid" to "mid", "post" to "post"), backend.eventsOf(adapter.id)
            .filter { it.type() == "playback_start" && it.text("video", "media_type") == "ad" }
            .map { it.text("ad", "ad_id") to it.text("ad", "ad_position") })
        // removeContext calls the adapter's onDestroy and drops it from the SDK's adapter map.
        Pritenix.removeContext(adapter)
    }

    @Test
    fun `a live stream's session gets the playhead with the live window`() {
        val (_, adapter) = content(60_000, live = true)
        val session = Session()
        adapter.setupAdSession(session, adView(), "https://cdn.example/live.m3u8")
        TestHost.idle(700)

        assertTrue(session.playheads.isNotEmpty())
        assertTrue(session.playheads.all { (playhead, live) -> live != null && live - playhead == 1_000.0 })

        // a new stream's session on the same adapter gets each update once
        val next = Session()
        adapter.setupAdSession(next, adView(), "https://cdn.example/live2.m3u8")
        TestHost.idle(700)
        assertTrue(next.playheads.isNotEmpty())
        assertEquals(next.playheads.distinct(), next.playheads)
        Pritenix.removeContext(adapter)
    }
}
