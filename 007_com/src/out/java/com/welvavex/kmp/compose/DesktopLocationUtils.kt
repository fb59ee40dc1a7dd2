/*
 * Projects a map geometry into the internal spatial reference and formats its centre as latitude
 * and longitude. It then opens a driving-directions web address in the system browser and logs any
 * failure.
 */
package com.welvavex.kmp.compose

import com.welvavex.data.repository.attributedefinition.attributeType.INTERNAL_SPATIAL_REFERENCE
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.kmp.util.errorLog
import java.awt.Desktop
import java.net.URI
import java.util.Locale

actual fun launchDrivingDirections(mapGeometry: MapGeometry, mapHelper: MapHelperInterface) {
    // A null projection returns silently, so no browser opens and nothing is logged.
    val geometry = mapHelper.project(mapGeometry, INTERNAL_SPATIAL_REFERENCE) ?: return
    // Locale.US keeps a dot decimal separator with five places, so centre y 51.123456 becomes
    // 51.12346. A comma-decimal locale would corrupt the query string.
    val lat = String.format(Locale.US, "%.5f", geometry.centre.y)
    val lon = String.format(Locale.US, "%.5f", geometry.centre.x)
    try {
        // Open Bing Maps driving directions from the current location in the default browser
        val navigationUri = URI("https://www.bing.com/maps?rtp=adr.Current+Location~pos.${lat}_${lon}&mode=D&trfc=1")
        Desktop.getDesktop().browse(navigationUri)
    } catch (e: Exception) {
        // The log records whether the desktop supports the BROWSE action, which separates an
        // unsupported platform from other browse failures.
        errorLog("launchDrivingDirections failed! - ${Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)} - bingmaps:?rtp=~pos.${lat}_${lon}&mode=d&trfc=1", e)
    }
}
