/*
 * Picks the configured web map matching a selection and, when credentials allow, builds a
 * temporary related-feature-search map from it.
 */
package com.welvavex.kmp.compose.ui.content.module

import unnamed.tokenStoreForMap

/**
 * Suspends function that handles webmap selection changes.
 */
internal class WebMapSelectionAction(
    private val model: ModuleViewModel,
) : suspend (String) -> Unit {
    override suspend fun invoke(userSelectedWebMapId: String) {
        // A blank selection takes the first entry, and no match yields all nulls.
        val (webMapId, portalUrl, clientId) = model.getWebMapIdsList().firstOrNull {
            userSelectedWebMapId.isBlank() || userSelectedWebMapId == it.first
        } ?: Triple(null, null, null)

        val mapTokenStore = model.mapRepository.credentials.tokenStoreForMap()
        val accessToken: String? = mapTokenStore?.accessToken

        // An entry with a client id proceeds only with a non-empty access token.
        webMapId?.takeIf { clientId == null || (accessToken?.isNotEmpty() == true) }?.run {
            model.mapHelperInterface.createTempMapForRelatedFeatureSearch(this, portalUrl)
        }
    }
}
