package io.pritenix.sdk.domain.usecases

import io.pritenix.sdk.data.memory.MetaDataStore
import io.pritenix.sdk.data.memory.device
import io.pritenix.sdk.getDeviceInfo

internal class GetDeviceInfoUseCase(private val metaDataStore: MetaDataStore) {

    /**
     * Stores the platform device info in the metadata store.
     */
    suspend operator fun invoke() {
        metaDataStore.device(getDeviceInfo())
    }
}
