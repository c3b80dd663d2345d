/*
 * Registers the SDK's dependencies in two Koin modules: appModule holds singletons that are
 * created once and shared, and shortLiveScope holds factories that build a new instance on every
 * lookup. The same class can appear more than once under different qualifier names, as
 * PreferenceStore and SessionManager do here, and lookups must use the matching name.
 */
@file:JvmName("PritenixModuleKt")

package io.pritenix.sdk.di

import io.pritenix.sdk.data.memory.ConfigStore
import io.pritenix.sdk.data.memory.ConfigStoreImp
import io.pritenix.sdk.data.memory.FlagsPersistence
import io.pritenix.sdk.data.memory.FlagsPersistenceImp
import io.pritenix.sdk.data.memory.FluxDataStore
import io.pritenix.sdk.data.memory.MetaDataStore
import io.pritenix.sdk.data.memory.PreferenceStore
import io.pritenix.sdk.domain.EventManager
import io.pritenix.sdk.domain.SessionManager
import io.pritenix.sdk.domain.usecases.AppInfoUseCase
import io.pritenix.sdk.domain.usecases.GetDeviceInfoUseCase
import io.pritenix.sdk.domain.usecases.GetNetworkInfoUseCase
import io.pritenix.sdk.network.NetworkClient
import io.pritenix.sdk.network.config.GetConfigUseCase
import io.pritenix.sdk.network.events.SendEventUseCase
import io.pritenix.sdk.network.events.SendEventUseCaseImp
import io.pritenix.sdk.network.geo.GetGeoLocationFromIPUseCase
import io.pritenix.sdk.network.timeSync.ServerTimeSyncUseCase
import io.pritenix.sdk.threading.ThreadingScope
import io.pritenix.sdk.threading.ThreadingScopeImp
import io.pritenix.sdk.utils.SafeList
import java.util.HashMap
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.named
import org.koin.core.module.dsl.singleOf
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * is defined as global scope. [EventManager] , [ConfigStore] are defined here.
 * they are accessible all around the sdk which are injected using koin
 */
val appModule = module {
    single<ConfigStore> { ConfigStoreImp() }
    single<FlagsPersistence> { FlagsPersistenceImp() }
    // Koin does not return a named definition for a plain get(), so anything that needs this store
    // must ask for GLOBAL_FLUX_STORE by name, as EventManager does.
    singleOf(::FluxDataStore) { named("GLOBAL_FLUX_STORE") }
    singleOf(::PreferenceStore) { named("GLOBAL_PREF_MANAGER") }
    singleOf(::SessionManager) { named("APP_SESSION_MANAGER") }
    singleOf(::MetaDataStore)
    // The two SafeList instances and the HashMap are built inside a single, so they are created
    // once and shared for the life of this EventManager. Each unnamed get() is resolved by the
    // type of its constructor parameter.
    single {
        EventManager(
            get(),
            get(),
            get(),
            get(named("GLOBAL_FLUX_STORE")),
            get(),
            get(named("APP_SESSION_MANAGER")),
            SafeList(),
            SafeList(),
            HashMap(),
            get()
        )
    }
    single<ThreadingScope> { ThreadingScopeImp() }
    singleOf(::NetworkClient)
}

val shortLiveScope = module {
    factory<SendEventUseCase> { SendEventUseCaseImp(get()) }
    factoryOf(::GetGeoLocationFromIPUseCase)
    factoryOf(::ServerTimeSyncUseCase)
    // The last two arguments name their types explicitly, and the other four are inferred from the
    // constructor. Both use case types come from factories, so every GetConfigUseCase gets new
    // instances of them.
    factory<GetConfigUseCase> {
        GetConfigUseCase(
            get(),
            get(),
            get(),
            get(),
            get<GetGeoLocationFromIPUseCase>(),
            get<ServerTimeSyncUseCase>()
        )
    }
    // This definition is separate from the GLOBAL_PREF_MANAGER singleton, and each lookup by this
    // name builds a new PreferenceStore.
    factoryOf(::PreferenceStore) { named("ADAPTER_PREF_MANAGER") }
    factoryOf(::GetDeviceInfoUseCase)
    factoryOf(::GetNetworkInfoUseCase)
    factoryOf(::AppInfoUseCase)
    // Each name here gives a new SessionManager on every lookup. These never share state with
    // APP_SESSION_MANAGER or with each other.
    factoryOf(::SessionManager) { named("PLAYER_SESSION_MANAGER") }
    factoryOf(::SessionManager) { named("PLAYER_AD_SESSION_MANAGER") }
}
