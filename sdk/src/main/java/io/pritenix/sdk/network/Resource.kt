/*
 * Holds the outcome of a network call as a status with optional data, error and request and
 * response times; the companion builders fill in the fields for each status.
 */
package io.pritenix.sdk.network

data class Resource<out T>(
    val status: Status,
    val data: T? = null,
    val message: String? = null,
    val error: Throwable? = null,
    val requestTime: Long = 0,
    val responseTime: Long = 0,
) {
    /**
     * A SUCCESS whose data is null still counts as not successful.
     */
    val isSuccess get() = status == Status.SUCCESS && data != null

    enum class Status {
        SUCCESS,
        ERROR,
        DEFAULT,
    }

    companion object {
        fun <T> success(data: T?, requestTime: Long, responseTime: Long): Resource<T> {
            return Resource(Status.SUCCESS, data, requestTime = requestTime, responseTime = responseTime)
        }

        fun <T> error(throwable: Throwable): Resource<T> {
            // Falls back to fixed text when the throwable has no message.
            return Resource(Status.ERROR, message = throwable.message ?: "Something went wrong", error = throwable)
        }

        fun <T> default(): Resource<T> {
            return Resource(Status.DEFAULT)
        }
    }
}
