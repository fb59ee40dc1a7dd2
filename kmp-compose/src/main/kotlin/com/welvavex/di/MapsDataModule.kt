/*
 * Binds the map, location and 3D model services as singletons, each made on first request. The map
 * helper is built on the same MapRepository singleton that other classes get. The location manager
 * takes its unit choice from the settings manager when it is made.
 */
package com.welvavex.di

import com.welvavex.data.repository.map.DesktopMapHelper
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.sync.ebuildersync.BcfTopicCreator
import com.welvavex.kmp.location.LocationTracker
import com.welvavex.location.UnityLocationManager
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.location.tmmv2.DesktopTMMClient
import com.welvavex.location.tmmv2.TMMClient
import com.welvavex.presenter.map.MapRepository
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.trimbleconnect.api.WelvavexConnectApi
import com.welvavex.trimbleconnect.api.repository.WelvavexConnectRepository
import com.welvavex.trimbleconnect.api.repository.WelvavexConnectRepositoryInterface
import org.koin.dsl.module

/**
 * The map, location and 3D model service bindings, with the BCF topics that e-Builder records raise on the model
 * service (SearchManager and CreateFeatureHelper are the UI's own).
 */
val mapsDataModule = module {
    single { MapRepository() }
    single<MapHelperInterface> { DesktopMapHelper(get<MapRepository>()) }
    single<TMMClient> { DesktopTMMClient() }
    // getUseMetricUnits is called once, when the manager is first made, and that result is what
    // the manager receives.
    single<UnityLocationManagerInterface> {
        UnityLocationManager(LocationTracker(), get(), get<SettingsManagerInterface>().getUseMetricUnits())
    }
    single<WelvavexConnectRepositoryInterface> { WelvavexConnectRepository(get(), get()) }
    // The creator is given createBcfTopic as a function reference, not a WelvavexConnectApi
    // instance or the repository above.
    single { BcfTopicCreator(WelvavexConnectApi::createBcfTopic) }
}
