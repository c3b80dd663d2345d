/*
 * Filters flux and metadata maps in place against the AppConfig's enable checks, so the map passed
 * in is changed and then returned.
 */
package io.pritenix.sdk.data.memory

import io.pritenix.sdk.model.AppConfig

fun <V> AppConfig.allowedFD(flux: HashMap<String, V>): HashMap<String, V> {
    flux.keys.removeAll { !isFluxEnabled(it) }
    return flux
}

fun <V> AppConfig.allowedMD(metadata: HashMap<String, V>): HashMap<String, V> {
    // keys with the "custom_" prefix are always kept
    metadata.keys.removeAll { !isMetadataEnabled(it) && !it.startsWith("custom_") }
    return metadata
}
