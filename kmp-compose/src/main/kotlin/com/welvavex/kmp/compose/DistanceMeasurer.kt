/*
 * Measures geodesic distance in meters from a user position to the center of a map geometry's
 * extent, using the ArcGIS runtime geometry engine. The user point is resolved once, at
 * construction. Each call first projects its target into that point's spatial reference and then
 * measures. Whenever a step yields nothing (no user point, a non-desktop geometry, a failed
 * projection or a missing center), the result is Double.MAX_VALUE, which compares greater than any
 * real distance.
 */
package com.welvavex.kmp.compose

import com.esri.arcgisruntime.geometry.AngularUnit
import com.esri.arcgisruntime.geometry.AngularUnitId
import com.esri.arcgisruntime.geometry.GeodeticCurveType
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.LinearUnit
import com.esri.arcgisruntime.geometry.LinearUnitId
import com.esri.arcgisruntime.geometry.Point
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.MapGeometry

class DistanceMeasurer(positionMetaData: PositionMetaData?) {

    /**
     * Null when the metadata is null or does not convert to a desktop geometry that holds a Point.
     */
    private val userLocation =
        (positionMetaData?.toMapGeometry() as? DesktopMapGeometry)?.nativeGeometry as? Point

    /**
     * Distances come back in meters and azimuths in degrees.
     */
    private val unit = LinearUnit(LinearUnitId.METERS)
    private val angularUnit = AngularUnit(AngularUnitId.DEGREES)

    fun getDistance(mapGeometry: MapGeometry): Double {
        val desktopGeometry = mapGeometry as? DesktopMapGeometry ?: return Double.MAX_VALUE

        // Project the target into the user's spatial reference before measuring
        val geom: Geometry? = desktopGeometry.nativeGeometry?.let { nativeGeom ->
            userLocation?.spatialReference?.let { spatialRef ->
                GeometryEngine.project(nativeGeom, spatialRef)
            }
        }

        // Measuring to the extent center reduces lines and polygons to one point; for a point
        // target the center is the point itself.
        val result = userLocation?.let { userPt ->
            geom?.extent?.center?.let { geometryCentre ->
                GeometryEngine.distanceGeodetic(
                    userPt,
                    geometryCentre,
                    unit,
                    angularUnit,
                    GeodeticCurveType.GEODESIC
                )
            }
        }

        return result?.distance ?: Double.MAX_VALUE
    }
}
