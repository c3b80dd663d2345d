/*
 * Enumerates six fixed names, with ordinals following the order declared here.
 */
package io.pritenix.sdk.di

enum class DiName {
    GLOBAL_FLUX_STORE,
    APP_SESSION_MANAGER,
    PLAYER_SESSION_MANAGER,
    PLAYER_AD_SESSION_MANAGER,
    GLOBAL_PREF_MANAGER,
    ADAPTER_PREF_MANAGER
}
