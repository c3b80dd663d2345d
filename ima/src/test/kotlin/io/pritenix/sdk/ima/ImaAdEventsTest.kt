/*
 * Feeds IMA ad events and an ad error straight into a context that tracks a playing ExoPlayer. It
 * then checks the ad events, ad fields and error metrics that reach a test backend. The ad helper
 * builds an IMA Ad with a pod position, a total and a pod index, and the backend config sets ad
 * milestones at 25 and 50 percent. Tests wait for a given event type before asserting and read
 * only their adapter's events, since the class shares one backend.
 */
package io.pritenix.sdk.ima

import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import io.pritenix.sdk.DzAdapter
import io.pritenix.sdk.Pritenix
import io.pritenix.sdk.TestHost
import io.pritenix.sdk.TestHost.attribute
import io.pritenix.sdk.TestHost.eventsOf
import io.pritenix.sdk.TestHost.metric
import io.pritenix.sdk.TestHost.text
import io.pritenix.sdk.TestHost.type
import io.pritenix.sdk.TestHost.with
import io.pritenix.sdk.exoplayer.createContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImaAdEventsTest {

    private val backend = shared

    companion object {
        private val shared by lazy {
            TestHost.backend { it.with("ad_milestone_percent", JsonArray(listOf(JsonPrimitive(25), JsonPrimitive(50)))) }
        }
    }

    @Before
    fun start() = TestHost.startSdk(backend)

    /**
     * The context is made before the item is set, and no media length is set on this player.
     */
    private fun contentPlaying(): DzAdapter {
        val player = ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build()
        val adapter = Pritenix.createContext(player)
        player.setMediaItem(MediaItem.Builder().setUri("https://cdn.example/movie.mp4").setMimeType("video/mp4").build())
        player.prepare()
        player.play()
        return adapter
    }

    /**
     * The pod index decides ad_position: 0 gives pre, -1 gives post, and 1 or 2 give mid, as the
     * tests check. The creative id and click URL are built from the id.
     */
    private fun ad(id: String, position: Int, total: Int, podIndex: Int = 0) = Ad(
        id, 2.9, "Acme", "GDFP", "cr-$id", 5.0, arrayOf("w-1"), arrayOf("wc-1"), arrayOf("ws-1"),
        AdPodInfo(position, total, podIndex), "https://ads.example/click/$id"
    )

    private fun events(adapter: DzAdapter) = backend.eventsOf(adapter.id)

    /**
     * Joins each event's type and media type, as in milestone/ad or playing/content, so order and
     * media kind are checked together.
     */
    private fun List<JsonObject>.typed() = map { "${it.type()}/${it.text("video", "media_type")}" }

    @Test
    fun `a pre-roll of two ads reaches the backend as ad events, then content goes on`() {
        val adapter = contentPlaying()
        // Content plays for 1.1 s first, yet the ads are still reported as a pre-roll, since pod
        // index 0 sets the position.
        TestHost.idle(1_100)
        val first = ad("ad-1", 1, 2)
        val second = ad("ad-2", 2, 2)
        for ((type, ad) in listOf(AdEventType.LOADED to first, AdEventType.STARTED to first, AdEventType.IMPRESSION to first,
            AdEventType.AD_PROGRESS to first, AdEventType.COMPLETED to first, AdEventType.STARTED to second,
            AdEventType.CLICKED to second, AdEventType.SKIPPED to second)) {
            adapter.sendAdEvent(AdEvent(type, ad))
        }
        adapter.sendAdError(AdErrorEvent(AdError(AdError.AdErrorCode.VAST_LOAD_TIMEOUT, "VAST timed out")))
        TestHost.waitUntil { events(adapter).any { it.type() == "ad_error" } }

        val events = events(adapter)
        // From ad_break_start on, each STARTED gives playback_start and a milestone, and COMPLETED
        // gives playback_complete. After the second of two ads is skipped, the break ends and
        // content is playing again.
        val start = events.indexOfFirst { it.type() == "ad_break_start" }
        // each ad reaches its 25 % milestone as it starts: the playhead is then past a quarter of it, short of half
        assertEquals(listOf("ad_break_start/ad", "playback_start/ad", "milestone/ad", "ad_impression/ad",
            "playback_complete/ad", "playback_start/ad", "milestone/ad", "ad_click/ad", "ad_skip/ad", "ad_break_end/ad",
            "playing/content", "ad_error/ad"), events.drop(start).filter { it.type() != "heartbeat" }.typed())
        // LOADED is expected to show as media_loaded marked ad, just before the break starts.
        assertEquals(listOf("media_loaded/ad"), listOf(events[start - 1]).typed())
        assertEquals(listOf("25", "25"), events.filter { it.type() == "milestone" }.map { it.attribute("milestone_percent") })

        val adStart = events.first { it.type() == "playback_start" && it.text("video", "media_type") == "ad" }
        assertEquals("ad-1", adStart.text("ad", "ad_id"))
        assertEquals("pre", adStart.text("ad", "ad_position"))
        assertEquals("GDFP", adStart.text("ad", "ad_system"))
        // The duration is expected in whole seconds, as the text 2.
        assertEquals("2", adStart.text("ad", "ad_duration_sec"))
        assertEquals("cr-ad-1", adStart.text("ad", "ad_creative_id"))
        assertEquals("Acme", adStart.text("ad", "ad_partner"))
        assertEquals("https://ads.example/click/ad-1", adStart.text("ad", "adClickUrl"))
        assertNotNull(adStart.text("ad", "ad_break_id"))
        assertNotNull(adStart.text("ad", "ad_session_id"))
        assertEquals("ad-2", events.single { it.type() == "ad_click" }.text("ad", "ad_id"))

        val error = events.last()
        // VAST_LOAD_TIMEOUT is expected as code 301, and the error adds one to both the ad and the
        // total error counts.
        assertEquals("301", error.attribute("error_code"))
        assertEquals("VAST timed out", error.attribute("error_msg"))
        assertEquals(1.0, error.metric("num_errors_ads"))
        assertEquals(1.0, error.metric("num_errors"))
    }

    @Test
    fun `an ad's position follows its pod index, and an event with no ad carries no ad`() {
        val adapter = contentPlaying()
        // withIndex names the ads ad-0 to ad-2, with pod indexes 1, -1 and 2, giving mid, post and
        // mid.
        for ((index, podIndex) in listOf(1, -1, 2).withIndex()) {
            val ad = ad("ad-$index", 1, 1, podIndex)
            adapter.sendAdEvent(AdEvent(AdEventType.STARTED, ad))
            adapter.sendAdEvent(AdEvent(AdEventType.COMPLETED, ad))
        }
        adapter.sendAdEvent(AdEvent(AdEventType.CLICKED, null))
        TestHost.waitUntil { events(adapter).any { it.type() == "ad_click" } }

        assertEquals(listOf("mid", "post", "mid"), events(adapter)
            .filter { it.type() == "playback_start" && it.text("video", "media_type") == "ad" }
            .map { it.text("ad", "ad_position") })
        // A CLICKED event with no ad still gives ad_click, but that event has no ad_id.
        assertEquals(null, events(adapter).single { it.type() == "ad_click" }.text("ad", "ad_id"))
    }
}
