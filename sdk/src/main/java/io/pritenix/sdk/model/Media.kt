/*
 * Holds descriptive fields of one media item, each nullable, with value equality from the data
 * class.
 */
package io.pritenix.sdk.model

data class Media(
    val title: String?,
    val secondaryTitle: String?,
    val url: String?,
    val closeCaptionLang: String?,
    val mimeType: String?,
    val assetId: String?
)
