/*
 * Holds SDK settings, built through Builder or through the companion build, which applies a
 * configuration block to a fresh Builder. The init block rejects an empty configurationId or an
 * empty apiUrl with IllegalArgumentException.
 */
package io.pritenix.sdk

import io.pritenix.sdk.logs.LogLevel

class Config private constructor(
    val configurationId: String,
    val isProduction: Boolean = true,
    val logLevel: LogLevel = LogLevel.WARNING,
    val apiUrl: String,
) {

    init {
        if (configurationId.isEmpty()) {
            throw IllegalArgumentException("Api secret cannot be empty")
        }
        if (apiUrl.isEmpty()) {
            throw IllegalArgumentException("Api url cannot be empty")
        }
    }

    private constructor(builder: Builder) : this(
        builder.configurationId,
        builder.isProduction,
        builder.logLevel,
        builder.apiUrl,
    )

    class Builder constructor(val configurationId: String) {
        var isProduction: Boolean = true
         private set
        // Builder starts from OFF, and build always passes this value to the constructor.
        var logLevel: LogLevel = LogLevel.OFF
          private set
        var apiUrl: String = "https://platform.pritenix.io"
         private set

        // Also resets apiUrl to the production or staging host, so apiUrl must be called after
        // isProduction to keep a custom URL; the reverse order overwrites it.
        fun isProduction(isProduction: Boolean): Builder {
            this.isProduction = isProduction
            apiUrl = if (isProduction) {
                "https://platform.pritenix.io"
            } else {
                "https://stagingplatform.pritenix.io"
            }
            return this
        }

        fun logLevel(logLevel: LogLevel): Builder {
            this.logLevel = logLevel
            return this
        }

        fun apiUrl(apiUrl: String): Builder {
            this.apiUrl = apiUrl
            return this
        }

        fun build(): Config {
            return Config(this)
        }

    }

    companion object {
        fun build(
            configurationId: String,
            block: Builder.() -> Unit = {}
        ): Config {
            // For example, build("id") { isProduction(false) } gives isProduction false, apiUrl
            // set to the staging host, and logLevel OFF.
            return Builder(configurationId).apply(block).build()
        }
    }
}
