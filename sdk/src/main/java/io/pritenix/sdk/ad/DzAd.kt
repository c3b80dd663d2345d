/*
 * Holds one ad's identity, timing, wrapper chain and its place within its break.
 */
package io.pritenix.sdk.ad

data class DzAd(

    val id: String,

    val progress: Long,

    val duration: Long,

    val advertiserName: String,

    val adSystem: String,

    val creativeId: String,

    val skipTimeOffset: Long,

    val wrapperIds: List<String>,

    val wrapperCreativeId: List<String>,

    val wrapperAdSystem: List<String>,

    val adClickUrl: String?,

    val position: Position,

    val adPosition: Int,

    val totalAds: Int
) {
    /**
     * name carries the short label for each position: pre, mid, post or unknown.
     */
    sealed class Position(val name: String) {
        data object PreRoll : Position("pre")
        data object MidRoll : Position("mid")
        data object PostRoll : Position("post")
        data object Unknown : Position("unknown")
    }
}
