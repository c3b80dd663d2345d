/*
 * Sends SDK messages to Android's Log under one shared tag, filtered by a level that setLevel
 * replaces and that starts at OFF. Each method writes its message only when the current level's
 * number is at least that of its own severity.
 */
package io.pritenix.sdk.logs

import android.util.Log

object AndroidLogger : Logger {

    /**
     * A single value shared by every caller of this object, read on each logging call.
     */
    private var logLevel: LogLevel = LogLevel.OFF

    override fun setLevel(logLevel: LogLevel) {
        this.logLevel = logLevel
    }

    override fun e(e: String) {
        if (logLevel.level >= LogLevel.ERROR.level) {
            Log.e(Logger.TAG, e)
        }
    }

    override fun w(w: String) {
        if (logLevel.level >= LogLevel.WARNING.level) {
            Log.w(Logger.TAG, w)
        }
    }

    override fun d(d: String) {
        if (logLevel.level >= LogLevel.DEBUG.level) {
            Log.d(Logger.TAG, d)

        }
    }

    override fun i(i: String) {
        if (logLevel.level >= LogLevel.INFO.level) {
            Log.i(Logger.TAG, i)
        }
    }

    override fun v(v: String) {
        if (logLevel.level >= LogLevel.VERBOSE.level) {
            Log.v(Logger.TAG, v)
        }
    }

}
