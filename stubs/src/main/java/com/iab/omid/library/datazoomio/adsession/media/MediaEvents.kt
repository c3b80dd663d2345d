// Stand-in for OMID's media events (see Omid.kt): each call is recorded on its session.
package com.iab.omid.library.datazoomio.adsession.media

import com.iab.omid.library.datazoomio.adsession.AdSession

enum class Position { PREROLL, MIDROLL, POSTROLL, STANDALONE }

enum class InteractionType { CLICK, INVITATION_ACCEPTED }

class VastProperties private constructor(val isSkippable: Boolean, val skipOffset: Float?, val isAutoPlay: Boolean, val position: Position) {
    override fun toString() = "skippable=$isSkippable skipOffset=$skipOffset autoPlay=$isAutoPlay position=$position"

    companion object {
        fun createVastPropertiesForSkippableMedia(skipOffset: Float, isAutoPlay: Boolean, position: Position) =
            VastProperties(true, skipOffset, isAutoPlay, position)

        fun createVastPropertiesForNonSkippableMedia(isAutoPlay: Boolean, position: Position) =
            VastProperties(false, null, isAutoPlay, position)
    }
}

class MediaEvents private constructor(private val session: AdSession) {
    /**
     * OMID's start throws IllegalArgumentException for a duration of zero or less or a volume
     * outside 0 to 1, but this stub records any values without checking them.
     */
    fun start(duration: Float, mediaPlayerVolume: Float) = record("start duration=$duration volume=$mediaPlayerVolume")
    fun firstQuartile() = record("firstQuartile")
    fun midpoint() = record("midpoint")
    fun thirdQuartile() = record("thirdQuartile")
    fun complete() = record("complete")
    fun pause() = record("pause")
    fun resume() = record("resume")
    fun bufferStart() = record("bufferStart")
    fun bufferFinish() = record("bufferFinish")
    fun skipped() = record("skipped")
    fun adUserInteraction(interactionType: InteractionType) = record("adUserInteraction $interactionType")

    private fun record(event: String) {
        session.events.add(event)
    }

    companion object {
        fun createMediaEvents(adSession: AdSession?) = MediaEvents(requireNotNull(adSession) { "AdSession is null" })
    }
}
