/*
 * Lists two screen orientations, each carrying the lowercase string written for it.
 */
package io.pritenix.sdk.model

enum class Orientation(val value: String){
    LANDSCAPE("landscape"),
    PORTRAIT("portrait")
}
