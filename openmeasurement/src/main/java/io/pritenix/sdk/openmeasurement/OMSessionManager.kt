/*
 * Holds the single current ad session and the event objects tied to it, and forwards playback
 * signals to them. setSession has to run first: it stores the session, builds media and ad events
 * for it and registers the ad view. Each media method creates the media events lazily when they
 * are missing, then sends its signal. All calls go through safe calls on nullable fields, and
 * finishSession ends the session and clears the reference.
 */
package io.pritenix.sdk.openmeasurement

import android.view.View

import com.iab.omid.library.datazoomio.adsession.AdEvents
import com.iab.omid.library.datazoomio.adsession.AdSession
import com.iab.omid.library.datazoomio.adsession.media.InteractionType
import com.iab.omid.library.datazoomio.adsession.media.MediaEvents

object OMSessionManager {

    /**
     * Only one session at a time: setSession overwrites it without finishing the previous one.
     */
    private var session: AdSession? = null
    private var adEvents: AdEvents? = null
    private var mediaEvents: MediaEvents? = null

    fun setSession(adSession: AdSession, view: View) {
        this.session = adSession
        initMediaEvents()
        initAdEvents()
        // Registering the view lets the library measure its viewability for this session.
        session?.registerAdView(view)
    }

    private fun initAdEvents() {
        adEvents = AdEvents.createAdEvents(session)
    }

    fun startSession() {
        session?.start()
    }

    fun fireImpression() {
        adEvents?.impressionOccurred()
    }

    fun fireLoaded(vastProperties: OMVastProperties) {
        adEvents?.loaded(vastProperties.toVastProperties())
    }

    fun firstQuartile() {
        // Lazy creation covers a media signal arriving while the media events are null; the same
        // guard repeats in each media method.
        if (mediaEvents == null) initMediaEvents()
        mediaEvents?.firstQuartile()
    }

    fun midpoint() {
        if (mediaEvents == null) initMediaEvents()
        mediaEvents?.midpoint()
    }

    fun adStart(duration: Float, volume: Float) {
        if (mediaEvents == null) initMediaEvents()
        mediaEvents?.start(duration, volume)
    }

    fun thirdQuartile() {
        if (mediaEvents == null) initMediaEvents()
        mediaEvents?.thirdQuartile()
    }

    fun complete() {
        if (mediaEvents == null) initMediaEvents()
        mediaEvents?.complete()
    }

    fun pause() {
        if (mediaEvents == null) initMediaEvents()
        mediaEvents?.pause()
    }

    fun resume() {
        if (mediaEvents == null) initMediaEvents()
        mediaEvents?.resume()
    }

    fun clickThrough() {
        if (mediaEvents == null) initMediaEvents()
        mediaEvents?.adUserInteraction(InteractionType.CLICK)
    }

    fun bufferStart() {
        if (mediaEvents == null) initMediaEvents()
        mediaEvents?.bufferStart()
    }

    fun bufferFinish() {
        if (mediaEvents == null) initMediaEvents()
        mediaEvents?.bufferFinish()
    }

    fun skipped() {
        if (mediaEvents == null) initMediaEvents()
        mediaEvents?.skipped()
    }

    fun finishSession() {
        session?.finish()
        // With session null, startSession and finishSession do nothing until setSession runs
        // again.
        session = null
    }

    private fun initMediaEvents() {
        mediaEvents = MediaEvents.createMediaEvents(session)
    }
}
