/*
 * Each call records the version the platform reports into the metadata store as the SDK version
 * entry.
 */
package io.pritenix.sdk.domain.usecases

import io.pritenix.sdk.data.memory.MetaDataStore
import io.pritenix.sdk.data.memory.to
import io.pritenix.sdk.getPlatform
import io.pritenix.sdk.model.MetaData

internal class AppInfoUseCase(private val store: MetaDataStore) {

    operator fun invoke() {
        val platform = getPlatform()
        store.put(MetaData.Type.DZ_SDK_VERSION.to(platform.version))
    }
}
