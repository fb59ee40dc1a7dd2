/*
 * Points keep their z value in both directions, while envelopes, multipoints, polylines and
 * polygons are carried as x and y only. Each part of a polyline or polygon becomes its own path,
 * and back again. Only points, envelopes, multipoints, polygons and polylines convert; any other
 * type throws IllegalArgumentException. The extension functions at the end forward to the object's
 * nullable conversions.
 */
package com.welvavex.data.repository.map

import com.esri.arcgisruntime.geometry.Envelope as NativeEnvelope
import com.esri.arcgisruntime.geometry.Geometry as NativeGeometry
import com.esri.arcgisruntime.geometry.Multipart as NativeMultipart
import com.esri.arcgisruntime.geometry.Multipoint as NativeMultipoint
import com.esri.arcgisruntime.geometry.Part as NativePart
import com.esri.arcgisruntime.geometry.PartCollection as NativePartCollection
import com.esri.arcgisruntime.geometry.Point as NativePoint
import com.esri.arcgisruntime.geometry.Polygon as NativePolygon
import com.esri.arcgisruntime.geometry.Polyline as NativePolyline
import com.esri.arcgisruntime.geometry.SpatialReference as NativeSpatialReference
import com.esri.core.geometry.Envelope
import com.esri.core.geometry.Geometry
import com.esri.core.geometry.MultiPath
import com.esri.core.geometry.MultiPoint
import com.esri.core.geometry.Point
import com.esri.core.geometry.Polygon
import com.esri.core.geometry.Polyline
import com.esri.core.geometry.SpatialReference

/**
 * Converts between the map SDK's geometries (`com.esri.arcgisruntime.geometry`, which carry their
 * spatial reference) and the editor geometry library's (`com.esri.core.geometry`, whose spatial
 * reference travels beside them), vertex by vertex.
 */
object EsriWktUtils {
    /**
     * The non-null and nullable overloads would have the same JVM signature, so this one is given
     * a different JVM name.
     */
    @JvmName("convertNonNull")
    fun convert(geometry: NativeGeometry): Geometry = when (geometry) {
        is NativePoint -> if (geometry.hasZ()) Point(geometry.x, geometry.y, geometry.z) else Point(geometry.x, geometry.y)
        is NativeEnvelope -> Envelope(geometry.xMin, geometry.yMin, geometry.xMax, geometry.yMax)
        is NativeMultipoint -> MultiPoint().apply { geometry.points.forEach { add(it.x, it.y) } }
        is NativePolygon -> Polygon().apply { addParts(geometry) }
        is NativePolyline -> Polyline().apply { addParts(geometry) }
        else -> throw IllegalArgumentException("Unsupported geometry ${geometry.geometryType}")
    }

    /**
     * Null gives null; any other geometry goes to the non-null overload.
     */
    fun convert(geometry: NativeGeometry?): Geometry? = geometry?.let { convert(it) }

    /** None for a spatial reference without a well-known id (wkid 0, one known only by its text). */
    fun convert(spatialReference: NativeSpatialReference?): SpatialReference? =
        spatialReference?.wkid?.takeIf { it > 0 }?.let { SpatialReference.create(it) }

    /** The editor geometry [geometry] in [spatialReference] as a map SDK geometry. */
    fun toNative(geometry: Geometry, spatialReference: SpatialReference?): NativeGeometry {
        // The spatial reference is recreated from the editor one's id. Without one, the map SDK
        // geometry has none.
        val sr = spatialReference?.let { NativeSpatialReference.create(it.id) }
        return when (geometry) {
            is Point -> if (!geometry.hasZ()) NativePoint(geometry.x, geometry.y, sr) else NativePoint(geometry.x, geometry.y, geometry.z, sr)
            is Envelope -> NativeEnvelope(geometry.xMin, geometry.yMin, geometry.xMax, geometry.yMax, sr)
            is MultiPoint -> NativeMultipoint((0 until geometry.pointCount).map { geometry.getPoint(it).let { p -> NativePoint(p.x, p.y, sr) } }, sr)
            is Polygon -> NativePolygon(parts(geometry, sr), sr)
            is Polyline -> NativePolyline(parts(geometry, sr), sr)
            else -> throw IllegalArgumentException("Unsupported geometry ${geometry.type}")
        }
    }

    /**
     * Each part starts a new path at its first point and continues with lines to the rest, so
     * parts stay separate.
     */
    private fun MultiPath.addParts(multipart: NativeMultipart) {
        multipart.parts.forEach { part ->
            part.points.forEachIndexed { index, p -> if (index == 0) startPath(p.x, p.y) else lineTo(p.x, p.y) }
        }
    }

    /**
     * Path end indexes are exclusive, so each path takes its points from its start up to the next
     * path's start. Every point and part gets the same spatial reference.
     */
    private fun parts(path: MultiPath, sr: NativeSpatialReference?): NativePartCollection =
        NativePartCollection((0 until path.pathCount).map { index ->
            NativePart((path.getPathStart(index) until path.getPathEnd(index)).map { path.getPoint(it).let { p -> NativePoint(p.x, p.y, sr) } }, sr)
        }, sr)
}

/** This map SDK geometry as an editor geometry. */
fun NativeGeometry?.convert(): Geometry? = EsriWktUtils.convert(this)

/** This map SDK spatial reference as an editor one. */
fun NativeSpatialReference?.convert(): SpatialReference? = EsriWktUtils.convert(this)
