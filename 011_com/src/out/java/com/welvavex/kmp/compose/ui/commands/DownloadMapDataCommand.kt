/*
 * Downloads map content by asking the repository to fetch and store the map config, then the map
 * data, and reports success.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.sync.ebuildersync.EBuilderMapRepositoryInterface

class DownloadMapDataCommand(
    private val ebuilderMapRepository: EBuilderMapRepositoryInterface,
) :
    DownloadMapDataCommandInterface {

    override suspend fun <T : DownloadMapDataCommandInterface.ViewState<T>> execute(): Boolean? {
        // Config is fetched before data; an exception from either call propagates, so true is
        // returned only after both finish.
        ebuilderMapRepository.fetchAndStoreMapConfig()
        ebuilderMapRepository.fetchAndStoreMapData()
        return true
    }
}
