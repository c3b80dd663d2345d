package io.pritenix.sdk.domain.usecases

import io.pritenix.sdk.data.memory.MetaDataStore
import io.pritenix.sdk.data.memory.device
import io.pritenix.sdk.data.memory.to
import io.pritenix.sdk.getAdvertisingInfo
import io.pritenix.sdk.getDeviceInfo
import io.pritenix.sdk.model.MetaData

internal class GetDeviceInfoUseCase(private val metaDataStore: MetaDataStore) {

    /**
     * Stores the platform device info in the metadata store, with the advertising id when there
     * is one.
     */
    suspend operator fun invoke() {
        metaDataStore.device(getDeviceInfo())
        getAdvertisingInfo()?.let {
            metaDataStore.put(MetaData.Type.ADVERTISING_ID to it.id)
            metaDataStore.put(MetaData.Type.AD_TRACKING_OPT_OUT to it.isLimitedAdTrackingEnabled)
        }
    }
}
