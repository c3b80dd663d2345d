/*
 * Returns the device id taken from getDeviceInfo, as a suspending call.
 */
package io.pritenix.sdk.device

import io.pritenix.sdk.getDeviceInfo

object Device {

    suspend fun randomId(): String {
        return getDeviceInfo().id
    }
}
