package io.pritenix.sdk.data.memory

internal object ServerTimeOffsetPersistence {

    /**
     * Stays zero until the first setServerTimeOffset call.
     */
    private var serverTimeOffset: Long = 0

    fun getServerTimeOffset(): Long {
        return serverTimeOffset
    }

    // Round Trip Time = responseTime - requestTime; Offset = serverTime - responseTime + RoundTripTime / 2
    fun setServerTimeOffset(requestTime: Long, responseTime: Long, serverTime: Long) {
        this.serverTimeOffset = calculateTimeOffset(requestTime, responseTime, serverTime)
    }

    private fun calculateTimeOffset(requestTime: Long, responseTime: Long, serverTime: Long): Long {
        val roundTripTime: Long = responseTime - requestTime
        // The server read its clock about half a round trip before the response arrived. E.g.
        // request 1000, response 1200, server 5000: round trip 200, offset 5000 − 1200 + 100 = 3900.
        // An odd round trip truncates.
        return (serverTime - responseTime + (roundTripTime / 2))
    }
}
