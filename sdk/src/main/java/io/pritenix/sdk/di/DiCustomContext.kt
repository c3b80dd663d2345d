/*
 * Builds a standalone Koin application from appModule and shortLiveScope and exposes its
 * container.
 */
package io.pritenix.sdk.di

import org.koin.dsl.koinApplication

internal object DiCustomContext {
    private val koinApp = koinApplication {
        modules(appModule, shortLiveScope)
    }
    val koin = koinApp.koin

}
