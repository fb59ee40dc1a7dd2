package com.welvavex.data.repository

import com.esri.arcgisruntime.geometry.GeodeticCurveType
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.LinearUnit
import com.esri.arcgisruntime.geometry.LinearUnitId
import com.esri.arcgisruntime.geometry.Multipoint
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.Polygon
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.welvavex.data.repository.map.MapGeometry
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.roundToLong
import kotlin.math.sin
import com.esri.arcgisruntime.geometry.Geometry as NativeGeometry

internal const val FEET_PER_METRE = 3.2808333333333333
private const val MEAN_EARTH_RADIUS = 6371008.8

/**
 * What a collected geometry measures, as the map's snackbar shows it: a line's length, an area's
 * size and perimeter (geodetic, on WGS 84), the point count of a multipoint, a point's latitude and
 * longitude. Metres and square metres, or feet and square feet when not [useMetric]; empty for an
 * empty geometry or one that cannot be read.
 */
fun getDisplayTextForGeometry(geometry: MapGeometry, useMetric: Boolean): String {
    val native = NativeGeometry.fromJson(geometry.formatJsonGeometry().ifEmpty { return "" })
        ?.takeUnless { it.isEmpty } ?: return ""
    val wgs84 = (if (native.spatialReference == null) native else GeometryEngine.project(native, SpatialReferences.getWgs84()))
        ?: return ""
    fun length(metres: Double) =
        if (useMetric) "${round2(metres)} m" else "${round2(metres * FEET_PER_METRE)} ft"
    fun area(squareMetres: Double) =
        if (useMetric) "${round2(squareMetres)} m²" else "${round2(squareMetres * FEET_PER_METRE * FEET_PER_METRE)} ft²"
    val metres = LinearUnit(LinearUnitId.METERS)
    return when (wgs84) {
        is Polygon -> "Area: ${area(geodeticArea(wgs84))}  Perimeter: ${length(GeometryEngine.lengthGeodetic(wgs84, metres, GeodeticCurveType.GEODESIC))}"
        is Polyline -> "Length: ${length(GeometryEngine.lengthGeodetic(wgs84, metres, GeodeticCurveType.GEODESIC))}"
        is Multipoint -> "Points: ${wgs84.points.size}"
        is Point -> "Lat: ${wgs84.y}  Lon: ${wgs84.x}"
        else -> ""
    }
}

/** The area of a WGS 84 polygon on the mean-radius sphere (the rings' signed spherical areas, summed). */
private fun geodeticArea(polygon: Polygon): Double {
    var total = 0.0
    for (part in polygon.parts) {
        val points = part.points.toList()
        if (points.size < 3) continue
        var ring = 0.0
        for (i in points.indices) {
            val p1 = points[i]
            val p2 = points[(i + 1) % points.size]
            ring += Math.toRadians(p2.x - p1.x) * (2 + sin(Math.toRadians(p1.y)) + sin(Math.toRadians(p2.y)))
        }
        total += ring * MEAN_EARTH_RADIUS * MEAN_EARTH_RADIUS / 2
    }
    return abs(total).takeIf { it <= 4 * PI * MEAN_EARTH_RADIUS * MEAN_EARTH_RADIUS } ?: 0.0
}

private fun round2(value: Double): Double = (value * 100).roundToLong() / 100.0
