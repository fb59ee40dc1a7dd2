package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.getJson
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.presenter.domainitem.GisAssetModel

/**
 * Navigate to the GIS feature-map-view.
 * Serializes the model's childFeatureItem as [GisAssetModel] JSON into the
 * navGisFeatureItemProperties query param.
 * When [DomainItemViewModel.parentDomainItemId] is set, also adds parentDomainItemId
 * and gisFeatureMode=CREATE_RELATED_ACTIVITY query params.
 */
internal suspend fun raiseGisFeatureRoute(
    model: DomainItemViewModel,
    onNavigateForResult: suspend (String) -> Any?,
) {
    // The whole model is serialized into one query parameter, so the route length grows with the
    // model.
    val gisAssetJson = getJson().encodeToString(
        GisAssetModel.serializer(),
        model.createGisAssetModel(model.childFeatureItem),
    )
    var route = "/gis-feature-map-view"
        .addQueryParamToRoutePath("navGisFeatureItemProperties", gisAssetJson)
    val parentId = model.parentDomainItemId
    // Without a parent id, gisFeatureMode is left out entirely.
    if (parentId != null) {
        route = route
            .addQueryParamToRoutePath("parentDomainItemId", parentId.toString())
            .addQueryParamToRoutePath("gisFeatureMode", "CREATE_RELATED_ACTIVITY")
    }
    // The navigation result is discarded, so nothing here reacts to changes made on the feature
    // map.
    onNavigateForResult(route)
}
