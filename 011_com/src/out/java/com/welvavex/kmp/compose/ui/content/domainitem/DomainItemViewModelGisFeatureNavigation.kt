package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.encodeQueryParamAndAddToRoutePath
import com.welvavex.presenter.domainitem.GisAssetModel

/**
 * childFeatureItem must be non-null, or the `!!` throws NullPointerException. If no GIS model is
 * produced, no navigation happens.
 */
internal suspend fun DomainItemViewModel.navigateToGisFeatureMapView(
    onNavigateForResult: suspend (String) -> Any?,
) {
    val gisAssetModels = createDomainItemHelper.convertFeatureItemsToGisModels(listOf(childFeatureItem!!))
    val gisAssetModel = gisAssetModels.firstOrNull()
    if (gisAssetModel != null) {
        // Encode the GisAssetModel into a query parameter and add it to the route.
        var route = encodeQueryParamAndAddToRoutePath(
            route = "/gis-feature-map-view",
            key = "navGisFeatureItemProperties",
            source = json.encodeToString(GisAssetModel.serializer(), gisAssetModel),
        )
        // If the outer addQueryParamToRoutePath returns null, the route keeps only the encoded
        // feature parameter.
        parentDomainItemId?.let {
            // Add the parentDomainItemId and the gisFeatureMode for creating a related activity.
            route = addQueryParamToRoutePath(
                addQueryParamToRoutePath(route, "parentDomainItemId", it.toString()),
                "gisFeatureMode",
                "CREATE_RELATED_ACTIVITY",
            ) ?: route
        }

        // Navigate to the GIS Feature Map View screen with the encoded GisAssetModel.
        onNavigateForResult.invoke(route)
    }
}
