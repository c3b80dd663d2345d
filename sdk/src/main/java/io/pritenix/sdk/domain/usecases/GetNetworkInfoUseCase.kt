/*
 * Writes the mobile-connection flag and the user agent into the metadata store on each call.
 */
package io.pritenix.sdk.domain.usecases

import io.pritenix.sdk.data.memory.MetaDataStore
import io.pritenix.sdk.data.memory.to
import io.pritenix.sdk.getNetworkInfo
import io.pritenix.sdk.model.MetaData
import io.pritenix.sdk.utils.orFalse

class GetNetworkInfoUseCase(private val storage: MetaDataStore) {

    /**
     * This is read once at construction, so every later call stores the same snapshot.
     */
    private val info = getNetworkInfo()

    operator fun invoke() {
        storage.put(MetaData.Type.MOBILE_CONNECTION.to(info.isMobileConnection.orFalse()))
        storage.put(MetaData.Type.USER_AGENT.to(info.userAgent))
    }
}
