/*
 * Checks the Open Measurement path of setupAdSession. An ad that carries verification resources,
 * on a session set up with enableOm, must open an OM ad session that receives the ad's tracking
 * events in order and finishes when session.end is called. Without enableOm, or for an ad with no
 * verifications, no OM session may be created.
 */
package io.pritenix.sdk.mediatailor

import com.amazon.mediatailorsdk.AdData
import com.amazon.mediatailorsdk.AdTrackingEvent
import com.amazon.mediatailorsdk.Session
import com.iab.omid.library.datazoomio.Omid
import com.iab.omid.library.datazoomio.adsession.AdSession
import io.pritenix.sdk.Pritenix
import io.pritenix.sdk.TestHost
import io.pritenix.sdk.openmeasurement.AppContextInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OpenMeasurementTest {

    private val backend = shared

    companion object {
        private val shared by lazy { mediaTailorBackend() }
    }

    @Before
    fun start() {
        TestHost.startSdk(backend)
        // Runs before each test, and the first test expects Omid to be active after it.
        AppContextInitializer().create(RuntimeEnvironment.getApplication())
    }

    /**
     * Shared fixture with one JavaScript verification resource whose parameters are "p=1", and a
     * skip offset of 5.0 that appears in the OM loaded event.
     */
    private val verified = AdData("om-1", duration = 15.0, start = 0.0, availStart = 0.0, availDuration = 15.0, skipOffset = 5.0,
        adVerifications = listOf(AdData.AdVerification(listOf(AdData.JavaScriptResource("https://verify.example/omid.js")), "p=1")))

    /**
     * Plays one ad through a fresh session with the given enableOm, then removes the adapter, so
     * each call leaves no context behind.
     */
    private fun run(ad: AdData, enableOm: Boolean, vararg events: AdTrackingEvent) {
        val (_, adapter) = content(60_000)
        val session = Session()
        adapter.setupAdSession(session, adView(), "https://cdn.example/movie.m3u8", enableOm)
        events.forEach { session.track(ad, it) }
        session.end(ad)
        Pritenix.removeContext(adapter)
    }

    @Test
    fun `a verified MediaTailor ad opens an OM session that gets its events and ends with the ad`() {
        assertTrue(Omid.isActive())
        val view = adView()
        val (_, adapter) = content(60_000)
        val session = Session()
        adapter.setupAdSession(session, view, "https://cdn.example/movie.m3u8", enableOm = true)
        for (event in listOf(AdTrackingEvent.LOADED, AdTrackingEvent.IMPRESSION, AdTrackingEvent.START, AdTrackingEvent.FIRST_QUARTILE,
            AdTrackingEvent.MID_POINT, AdTrackingEvent.PAUSE, AdTrackingEvent.RESUME, AdTrackingEvent.THIRD_QUARTILE,
            AdTrackingEvent.CLICK_THROUGH, AdTrackingEvent.SKIP)) {
            session.track(verified, event)
        }
        // The most recently created OM session is taken while the ad is still running, before
        // session.end finishes it.
        val om = AdSession.created.last()
        assertTrue(om.isStarted && !om.isFinished)
        session.end(verified)

        assertTrue(om.isFinished)
        assertSame(view, om.adView)
        assertEquals("Pritenix", om.context.partner!!.name)
        assertEquals("4.1.20-alpha2", om.context.partner!!.version)
        assertTrue(om.context.omidJsScriptContent.contains("OM SDK service script"))
        assertEquals("https://cdn.example/movie.m3u8", om.context.contentUrl)
        // The ad id is passed on as the custom reference data.
        assertEquals("om-1", om.context.customReferenceData)
        val resource = om.context.verificationScriptResources.single()!!
        assertEquals("https://verify.example/omid.js", resource.resourceUrl.toString())
        assertEquals("p=1", resource.verificationParameters)
        // CLICK_THROUGH is expected as a CLICK user interaction and SKIP as skipped. The loaded
        // and start events carry the ad's skip, position, duration and volume details.
        assertEquals(listOf("loaded skippable=true skipOffset=5.0 autoPlay=false position=PREROLL", "impression",
            "start duration=15.0 volume=1.0", "firstQuartile", "midpoint", "pause", "resume", "thirdQuartile",
            "adUserInteraction CLICK", "skipped"), om.events)
        Pritenix.removeContext(adapter)
    }

    @Test
    fun `without enableOm, or for an ad with no verification, no OM session opens`() {
        // Baselines are taken before the runs, and the check is that they do not change, not that
        // they are zero.
        val sessions = AdSession.created.size
        val activity = Omid.lastActivityUpdates
        run(verified, false, AdTrackingEvent.LOADED, AdTrackingEvent.START, AdTrackingEvent.PAUSE, AdTrackingEvent.COMPLETE)
        assertEquals(sessions, AdSession.created.size)
        assertEquals(activity, Omid.lastActivityUpdates)

        val unverified = AdData("om-2", duration = 15.0, start = 0.0, availStart = 0.0, availDuration = 15.0)
        run(unverified, true, AdTrackingEvent.LOADED, AdTrackingEvent.START, AdTrackingEvent.COMPLETE)
        // enableOm is true here, so only the missing verifications can keep the OM session from
        // opening.
        assertEquals(sessions, AdSession.created.size)
    }
}
