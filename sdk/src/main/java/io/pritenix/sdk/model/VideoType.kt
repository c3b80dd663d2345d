/*
 * Two video kinds, ad and content, each with its lowercase name.
 */
package io.pritenix.sdk.model

sealed class VideoType(val name: String) {
    data object AD : VideoType("ad")
    data object CONTENT : VideoType("content")
}
