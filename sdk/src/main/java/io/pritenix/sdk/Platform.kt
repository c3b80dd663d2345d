/*
 * Holds a version string; getPlatform returns one with a fixed value.
 */
package io.pritenix.sdk

data class Platform(val version: String)

fun getPlatform(): Platform = Platform("4.1.20-alpha2")
