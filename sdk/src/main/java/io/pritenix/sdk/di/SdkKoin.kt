/*
 * Holds one replaceable Koin application for the SDK. init closes any earlier application before
 * building one from the given modules, shutdown closes and clears it, and getKoin throws until
 * init has run.
 */
package io.pritenix.sdk.di

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.dsl.koinApplication

object SdkKoin {
    /**
     * Volatile lets getKoin read without a lock while init and shutdown write under the monitor.
     */
    @Volatile private var _app: KoinApplication? = null

    fun getKoin(): Koin =
        _app?.koin ?: error("SDK Koin not initialized")

    @Synchronized
    fun init(vararg modules: Module) {
        _app?.close()
        _app = koinApplication { modules(modules.toList()) }
    }

    @Synchronized
    fun shutdown() {
        _app?.close()
        _app = null
    }
}

/**
 * The SDK's own Koin; throws IllegalStateException until SdkKoin.init has run.
 */
internal fun requireSdkKoin(): Koin = SdkKoin.getKoin()
