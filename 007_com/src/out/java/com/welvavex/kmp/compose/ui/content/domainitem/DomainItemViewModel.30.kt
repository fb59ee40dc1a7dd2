/*
 * Precompose ViewModel that looks up map layer info for a string through its MapRepository, and
 * also acts as a DbClient and sync progress listener.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.presenter.map.MapLayerInfo
import com.welvavex.presenter.map.MapRepository
import moe.tlaster.precompose.viewmodel.ViewModel

class DomainItemViewModel(private val mapRepository: MapRepository) : ViewModel(), DbClient, SyncProgressListenerInterface {


    companion object {
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException, and only
         * code inside this class can assign it.
         */
        lateinit var LOG_PREFIX: String
            private set
    }

    private fun String.mapLayerInfo(): MapLayerInfo = mapRepository.getMapLayerInfo(this)
}
