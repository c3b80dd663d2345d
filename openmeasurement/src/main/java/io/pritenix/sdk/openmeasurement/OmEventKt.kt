/*
 * Maps an ad placement label to an OMID Position, ignoring case; unmatched labels become
 * STANDALONE.
 */
@file:JvmName("OmEventKt")

package io.pritenix.sdk.openmeasurement

import com.iab.omid.library.datazoomio.adsession.media.Position

fun String.toOMPosition(): Position {
    // For example, "Mid" gives MIDROLL.
    return when (this.lowercase()) {
        "mid" -> Position.MIDROLL
        "pre" -> Position.PREROLL
        "post" -> Position.POSTROLL
        else -> Position.STANDALONE
    }
}
