/*
 * Looks up the stored organisation and opens its URL through the platform login helper.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.PlatformSpecificLoginHelperInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class OpenEBuilderWebsiteCommand internal constructor(
    private val platformSpecificLoginHelper: PlatformSpecificLoginHelperInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface
) :
    OpenEBuilderWebsiteCommandInterface {
    override suspend fun <T : OpenEBuilderWebsiteCommandInterface.ViewState<T>> execute(state: OpenEBuilderWebsiteCommandInterface.ViewState<T>): Flow<T> {
        // The flow is cold and emits no states, so the website opens only when a caller collects
        // it, and nothing happens when the organisation or its URL is null.
        return flow {
            globalDataRepository.queryOrganisation()?.url?.let { urlString ->
                platformSpecificLoginHelper.openEBuilderWebsite(urlString)
            }
        }
    }
}
