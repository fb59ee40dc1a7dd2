/*
 * Builds a route to the stand-alone map drawing view, filtered to point geometry, and navigates to
 * it; a PositionMetaData result is stored on the view model, and any other result is only logged.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.util.info

suspend fun openStandAloneMapDrawing(onNavigateForResult: suspend (String) -> Any?, viewModel: DomainItemViewModel, selectedGeometry: String?) {
    // With no domainItemData, the null id's toString puts the text "null" into the query.
    val route = addQueryParamToRoutePath("/stand-alone-map-drawing-view", "domainItemId", viewModel.domainItemData?.internalid.toString())
    val typeFilteredRoute = addQueryParamToRoutePath(route, "geometryType", Geometry.Type.Point.ordinal.toString())
    // A null selectedGeometry is sent as an empty value.
    val filteredRoutewithselectedGeometry = addQueryParamToRoutePath(typeFilteredRoute, "selectedMapGeometry", selectedGeometry.orEmpty())
    val result = onNavigateForResult(filteredRoutewithselectedGeometry)
    info("navigation result $result")
    if(result is PositionMetaData)
        viewModel.setGeometry(result)
}
