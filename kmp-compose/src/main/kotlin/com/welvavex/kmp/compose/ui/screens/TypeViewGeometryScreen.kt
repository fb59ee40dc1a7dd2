/*
 * Renders a screen that shows one fixed GeoJSON feature twice in a summary card. A single Feature
 * is built once and shared by both entries, which differ only in the coordinateType string passed
 * alongside it.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewGeometryScreen {
    const val title = "TypeView Geometry"
    const val route = "/type-view-geometry"

    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) =
        ScreenWrapper(modifier = modifier, title = title, onBack = onBack) {
        // The geometry is held as a raw GeoJSON FeatureCollection string with one MultiLineString
        // feature, which matches geometryType FEATURE_COLLECTION. The extension and type strings
        // are left empty and no feature properties are given.
        val feature: Feature = Feature(
            identifier = "identifier", // feature id
            coordinateType = CoordinateType.UNDEFINED,
            geometryType = GeometryType.FEATURE_COLLECTION,
            geometry = GeometryData(
                geojsonGeometry = """{"type":"FeatureCollection","name":"Welvavex Maps","crs":{"type":"name","properties":{"name":"urn:ogc:def:crs:OGC:1.3:CRS84"}},"unionExtent":[-81.38494805,29.09327834,-81.02573541,29.22592422],"features":[{"type":"Feature","geometry":{"type":"MultiLineString","coordinates":[[[-80.95771871316628,28.675876993034923],[-81.08140813514116,29.31702409045929],[-80.9314161980526,29.14726927386046],[-81.53908240434762,29.066135725941483],[-81.67344267998554,29.29375452200257]]]}}]}""",
                geojsonExtension = "",
                geojsonType = "",
                geojsonFeatureProperties = null
            )
        )

        // The Feature's own coordinateType is CoordinateType.UNDEFINED, so the "Degrees" and "UTM"
        // labels exist only on these TypeViewGeometryData entries.
        val geometries = listOf(
            SummaryField(
               name = "no",
                typeViewData = TypeViewGeometryData(
                    title = "Welvavex Maps",
                    feature = feature,
                    coordinateType = "Degrees"
                )
            ),
            SummaryField(
               name = "no",
                typeViewData = TypeViewGeometryData(
                    title = "Welvavex Maps",
                    feature = feature,
                    coordinateType = "UTM"
                )
            )
        )
       TypeViewFromSummaryCard(
          attributes = geometries
       )
    }
}
