/*
 * Carries compass readings as whole-degree angles from vertical, plus optional distance texts and
 * labels, with two flags that default to false.
 */
package com.welvavex.kmp.compose.ui.content.map

data class CompassInfo(
    val bearingDegressFromVertical: Int,
    val trueNorthFromVertical: Int,
    val longitudeDistanceText: String? = null,
    val latitudeDistanceText: String? = null,
    val longitudeDistanceLabelText: String? = null,
    val latitudeDistanceLabelText: String? = null,
    val lineDistanceText: String? = null,
    val updateBearing: Boolean = false,
    val updateDistance: Boolean = false,
)
