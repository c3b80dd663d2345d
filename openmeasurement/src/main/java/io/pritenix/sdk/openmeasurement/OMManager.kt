/*
 * Bridges the app's ad playback to the Open Measurement SDK. init activates the library and keeps
 * the application context. initialiseSession builds a partner, a native ad session context
 * carrying the measurement script and verification resources, and a video session, then hands that
 * session to OMSessionManager. handleAdEvent maps each playback event to an OMSessionManager call,
 * and onSessionEnd finishes the session. The Loaded event is where the session is built, through
 * its callback, and started.
 */
package io.pritenix.sdk.openmeasurement

import android.annotation.SuppressLint
import android.content.Context

import com.iab.omid.library.datazoomio.Omid
import com.iab.omid.library.datazoomio.adsession.AdSession
import com.iab.omid.library.datazoomio.adsession.AdSessionConfiguration
import com.iab.omid.library.datazoomio.adsession.AdSessionContext
import com.iab.omid.library.datazoomio.adsession.CreativeType
import com.iab.omid.library.datazoomio.adsession.ImpressionType
import com.iab.omid.library.datazoomio.adsession.Owner
import com.iab.omid.library.datazoomio.adsession.Partner
import com.iab.omid.library.datazoomio.adsession.VerificationScriptResource

import io.pritenix.sdk.openmeasurement.util.OmidJsLoader
import java.net.URL

/**
 * The object keeps a Context in a static field, which this lint check would otherwise flag.
 */
@SuppressLint("StaticFieldLeak")
object OMManager {

    /**
     * Set by init; initialiseSession reads it to load the measurement script, so init has to run
     * first.
     */
    private var context: Context? = null

    //Initialise OMF library
    fun init(applicationContext: Context) {
        Omid.activate(applicationContext)
        context = applicationContext
        if (!Omid.isActive()) {
        }
        // Records activity with the library right after activation.
        updateLastActivity()
    }

    private fun createPartner(vendor: OmVendor): Partner {
        return Partner.createPartner(vendor.name, vendor.version)
    }

    /**
     * serviceContent carries the measurement script text, and customReferenceData carries the ad
     * id passed in by initialiseSession.
     */
    private fun createAdSessionContext(
        partner: Partner?, serviceContent: String, verificationScriptResources: List<VerificationScriptResource?>?,
        contentUrl: String?, customReferenceData: String?
    ): AdSessionContext? {
        return AdSessionContext.createNativeAdSessionContext(
            partner, serviceContent, verificationScriptResources, contentUrl, customReferenceData
        )
    }

    fun createAdSession(adContext: AdSessionContext): AdSession {
        // Every session is a video creative counted on viewable impression, with native code
        // owning both impression and media events.
        val sessionConfig = AdSessionConfiguration.createAdSessionConfiguration(
            CreativeType.VIDEO,
            ImpressionType.VIEWABLE, Owner.NATIVE, Owner.NATIVE, false
        )
        return AdSession.createAdSession(sessionConfig, adContext)
    }

    fun initialiseSession(payload: OmSessionPayload) {
        // Yields zero or one verification resource; a string that is not a valid URL makes this
        // throw.
        val verificationScripts: List<VerificationScriptResource> = toVerificationScriptResource(payload.ad.adVerifications)

        val js = OmidJsLoader.getOmidJs(context)
        val partner = createPartner(payload.vendor)
        // js!! throws when no script could be loaded, and adContext!! throws when the library
        // returns no context.
        val adContext = createAdSessionContext(partner, js!!, verificationScripts, payload.contentUrl, payload.ad.adId)
        val adSession = createAdSession(adContext!!)
        OMSessionManager.setSession(adSession, payload.adView)
    }

    fun handleAdEvent(event: OmEvent, onInitialiseSession: () -> Unit) {
        when (event) {
            is OmEvent.Loaded -> {
                // The callback runs first so that a session built there exists before start and
                // the loaded event are sent to it.
                onInitialiseSession.invoke()
                OMSessionManager.startSession()
                OMSessionManager.fireLoaded(event.vastProperties)
            }
            is OmEvent.Impression -> { OMSessionManager.fireImpression() }
            is OmEvent.Start -> { OMSessionManager.adStart(event.duration, event.volume) }

            is OmEvent.FirstQuartile -> { OMSessionManager.firstQuartile() }

            is OmEvent.MidPoint -> { OMSessionManager.midpoint() }
            is OmEvent.Pause -> {
                OMSessionManager.pause()
                // Pause, resume, click-through and skip count as user activity, so each of them
                // also refreshes the library's last-activity time.
                updateLastActivity()
            }
            is OmEvent.Resume -> {
                OMSessionManager.resume()
                updateLastActivity()
            }
            is OmEvent.ThirdQuartile -> { OMSessionManager.thirdQuartile() }
            is OmEvent.Complete -> { OMSessionManager.complete() }
            is OmEvent.ClickThrough -> {
                OMSessionManager.clickThrough()
                updateLastActivity()
            }
            is OmEvent.Skip -> {
                OMSessionManager.skipped()
                updateLastActivity()
            }
            is OmEvent.Mute, is OmEvent.Unmute, is OmEvent.Fullscreen, is OmEvent.ExitFullscreen -> {}
        }
    }

    private fun toVerificationScriptResource(verification: OmAdVerification): List<VerificationScriptResource> {
        // Without a script url there is nothing to verify with.
        val url = URL(verification.javaScriptResource ?: return emptyList())
        // When verificationParameters is null, the parameterless resource is built and vendor is
        // dropped; otherwise vendor, url and parameters all go in.
        return listOf(
            if (verification.verificationParameters == null) {
                VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url)
            } else {
                VerificationScriptResource.createVerificationScriptResourceWithParameters(
                    verification.vendor, url, verification.verificationParameters
                )
            }
        )
    }

    fun onSessionEnd() {
        // OMSessionManager finishes the current session and drops its reference to it.
        OMSessionManager.finishSession()
    }

    private fun updateLastActivity() {
        Omid.updateLastActivity()
    }
}
