/*
 * Closed set of config identifiers whose value string keys the store.
 */
package io.pritenix.sdk.data.memory

sealed class ConfigId(val value: String) {
    data object Main : ConfigId("main_config")
}
