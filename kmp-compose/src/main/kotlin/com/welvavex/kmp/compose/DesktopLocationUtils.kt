/*
 * Opens driving directions in the system browser, from the current location to the centre of a map
 * geometry, after projecting that geometry into the internal spatial reference.
 */
package com.welvavex.kmp.compose

import com.esri.core.geometry.SpatialReference
import com.welvavex.data.repository.attributedefinition.attributeType.INTERNAL_SPATIAL_REFERENCE
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.kmp.util.errorLog

import java.awt.Desktop
import java.net.URI

fun launchDrivingDirections(mapGeometry: MapGeometry, mapHelper: MapHelperInterface) {
    // When the projection gives null, the call ends quietly, with no browser opened and nothing
    // logged.
    val myGeometry = mapHelper.project(mapGeometry, SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id)) ?: return

    // The URL wants latitude then longitude, so the centre's y comes first and its x second.
    val lat = myGeometry.centre.y
    val lon = myGeometry.centre.x
    try {
        val url = "https://www.bing.com/maps" +
                "?rtp=adr.Current+Location~pos.${lat}_${lon}" +
                "&mode=D" +
                "&trfc=1"
        val uri = URI(url)
        Desktop.getDesktop().browse(uri)
    } catch (e: Exception) {
        errorLog("launchDrivingDirections failed! - " + (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) + " - bingmaps:?rtp=~pos.${lat}_${lon}&mode=d&trfc=1", e)
    }
}
