// Stand-in for OMID's ad sessions (see Omid.kt). Each session records its context, its ad view,
// start and finish, and each ad and media event sent to it, in order.
package com.iab.omid.library.datazoomio.adsession

import android.view.View
import com.iab.omid.library.datazoomio.Omid
import com.iab.omid.library.datazoomio.adsession.media.VastProperties
import java.net.URL

enum class CreativeType { VIDEO, AUDIO, NATIVE_DISPLAY }

enum class ImpressionType { VIEWABLE, BEGIN_TO_RENDER, UNSPECIFIED }

enum class Owner { NATIVE, JAVASCRIPT, NONE }

class Partner private constructor(val name: String, val version: String) {
    companion object {
        fun createPartner(name: String, version: String) = Partner(name, version)
    }
}

class VerificationScriptResource private constructor(val vendorKey: String?, val resourceUrl: URL, val verificationParameters: String?) {
    companion object {
        /**
         * Takes a null or empty vendor key or parameters; OMID's own factory throws on either.
         */
        fun createVerificationScriptResourceWithParameters(vendorKey: String?, resourceUrl: URL, verificationParameters: String?) =
            VerificationScriptResource(vendorKey, resourceUrl, verificationParameters)

        fun createVerificationScriptResourceWithoutParameters(resourceUrl: URL) = VerificationScriptResource(null, resourceUrl, null)
    }
}

class AdSessionContext private constructor(
    val partner: Partner?,
    val omidJsScriptContent: String,
    val verificationScriptResources: List<VerificationScriptResource?>,
    val contentUrl: String?,
    val customReferenceData: String?
) {
    companion object {
        /**
         * Accepts a null partner and reads a null resource list as empty; OMID's own factory
         * throws on either.
         */
        fun createNativeAdSessionContext(
            partner: Partner?, omidJsScriptContent: String, verificationScriptResources: List<VerificationScriptResource?>?,
            contentUrl: String?, customReferenceData: String?
        ) = AdSessionContext(partner, omidJsScriptContent, verificationScriptResources.orEmpty(), contentUrl, customReferenceData)
    }
}

class AdSessionConfiguration private constructor(
    val creativeType: CreativeType,
    val impressionType: ImpressionType,
    val impressionOwner: Owner,
    val mediaEventsOwner: Owner,
    val isolateVerificationScripts: Boolean
) {
    companion object {
        fun createAdSessionConfiguration(
            creativeType: CreativeType, impressionType: ImpressionType, impressionOwner: Owner, mediaEventsOwner: Owner,
            isolateVerificationScripts: Boolean
        ) = AdSessionConfiguration(creativeType, impressionType, impressionOwner, mediaEventsOwner, isolateVerificationScripts)
    }
}

class AdSession private constructor(val configuration: AdSessionConfiguration, val context: AdSessionContext) {
    var adView: View? = null
        private set
    var isStarted = false
        private set
    var isFinished = false
        private set
    val events = mutableListOf<String>()

    fun registerAdView(adView: View) {
        this.adView = adView
    }

    fun start() {
        isStarted = true
    }

    fun finish() {
        isFinished = true
    }

    companion object {
        /** Stand-in: every session created, in order. */
        val created = mutableListOf<AdSession>()

        fun createAdSession(configuration: AdSessionConfiguration, context: AdSessionContext): AdSession {
            check(Omid.isActive()) { "Method called before OM SDK activation" }
            return AdSession(configuration, context).also { created.add(it) }
        }
    }
}

class AdEvents private constructor(private val session: AdSession) {
    fun impressionOccurred() {
        session.events.add("impression")
    }

    fun loaded(vastProperties: VastProperties) {
        session.events.add("loaded $vastProperties")
    }

    companion object {
        /**
         * Refuses only a null session; OMID's own factory also throws when the session already has
         * its ad events.
         */
        fun createAdEvents(adSession: AdSession?) = AdEvents(requireNotNull(adSession) { "AdSession is null" })
    }
}
