package io.pritenix.sdk.logs

/**
 * A logger at one level prints the messages of that level and of every level below it.
 */
enum class LogLevel(val level: Int) {
    OFF(0),
    ERROR(1),
    WARNING(2),
    INFO(3),
    DEBUG(4),
    VERBOSE(5)
}
