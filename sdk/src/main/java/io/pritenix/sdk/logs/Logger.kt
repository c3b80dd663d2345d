/*
 * Declares the SDK's logging contract: a level setter, one method per severity, and a shared
 * logger resolved through getLogger on each access.
 */
package io.pritenix.sdk.logs

interface Logger {

    fun setLevel(logLevel: LogLevel)

    fun e(e: String)

    fun w(w: String)

    fun d(d: String)

    fun i(i: String)

    fun v(v: String)

    companion object {
        internal val TAG: String = "PritenixSDK"
    }

}

/**
 * The shared logger of the SDK.
 */
val logger: Logger get() = getLogger()
