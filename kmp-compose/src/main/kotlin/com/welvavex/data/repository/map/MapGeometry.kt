package com.welvavex.data.repository.map

import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.core.geometry.Envelope
import com.esri.core.geometry.Geometry
import com.esri.core.geometry.Point
import com.esri.core.geometry.SpatialReference
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.PositionMetadataInstance
import com.welvavex.data.repository.attributedefinition.attributeType.INTERNAL_SPATIAL_REFERENCE
import com.esri.arcgisruntime.geometry.Geometry as NativeGeometry
import com.esri.arcgisruntime.geometry.Point as NativePoint
import com.esri.arcgisruntime.geometry.SpatialReference as NativeSpatialReference

/**
 * A geometry with its spatial reference, as the shared UI code handles it: the editor library's
 * [geometry] and [spatialReference]. Records keep geometries as Esri JSON ([formatJsonGeometry],
 * [parseJsonGeometry]); a geometry given without a spatial reference is in WGS 84, the one
 * records are stored in ([INTERNAL_SPATIAL_REFERENCE]).
 */
abstract class MapGeometry {
    abstract val geometry: Geometry
    abstract val spatialReference: SpatialReference

    val type: Geometry.Type get() = geometry.type

    fun isEmpty(): Boolean = geometry.isEmpty

    /** The centre of the geometry's envelope. */
    val centre: Point
        get() = Envelope().also { geometry.queryEnvelope(it) }.center

    /** The geometry as Esri JSON. */
    abstract fun formatJsonGeometry(): String

    companion object {
        /** [wkt] in [sr]; null for a null geometry. */
        @JvmName("createOrNull")
        fun create(wkt: Geometry?, sr: SpatialReference?): MapGeometry? = wkt?.let { create(it, sr) }

        /** [wkt] in [sr] (WGS 84 when null). */
        fun create(wkt: Geometry, sr: SpatialReference?): MapGeometry =
            DesktopMapGeometry(EsriWktUtils.toNative(wkt, sr ?: SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id)))

        /** Esri JSON (a point, multipoint, polyline, polygon or envelope); null when it is none. */
        fun parseJsonGeometry(geometry: String?): MapGeometry? {
            if (geometry.isNullOrBlank()) return null
            val parsed = runCatching { NativeGeometry.fromJson(geometry) }.getOrNull() ?: return null
            return DesktopMapGeometry(
                if (parsed.spatialReference != null) parsed
                else NativeGeometry.fromJson(geometry, NativeSpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id))
            )
        }
    }
}

/** A [MapGeometry] over the map SDK's geometry ([nativeGeometry]), which the desktop map draws. */
class DesktopMapGeometry(
    val nativeGeometry: NativeGeometry?,
    val nativeSpatialReference: NativeSpatialReference? = nativeGeometry?.spatialReference,
) : MapGeometry() {
    override val geometry: Geometry by lazy { EsriWktUtils.convert(nativeGeometry) ?: Point() }

    override val spatialReference: SpatialReference
        get() = EsriWktUtils.convert(nativeSpatialReference) ?: SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id)

    override fun formatJsonGeometry(): String = nativeGeometry?.toJson() ?: ""

    /** The geometry in [target]; this one when it already is in it or has no spatial reference. */
    fun projectTo(target: NativeSpatialReference): DesktopMapGeometry? {
        val native = nativeGeometry ?: return null
        if (nativeSpatialReference == null || nativeSpatialReference == target) return this
        return GeometryEngine.project(native, target)?.let { DesktopMapGeometry(it, target) }
    }

    override fun equals(other: Any?): Boolean =
        other is DesktopMapGeometry && other.nativeGeometry == nativeGeometry && other.nativeSpatialReference == nativeSpatialReference

    override fun hashCode(): Int = nativeGeometry.hashCode()

    override fun toString(): String = formatJsonGeometry()
}

/** The kind of geometry a form definition's `geometryType` names ("point", "esriGeometryPolygon", the short code "PNT", ...). */
fun String.toGeometryType(): Geometry.Type = when (lowercase().removePrefix("esrigeometry")) {
    "point", "pnt" -> Geometry.Type.Point
    "multipoint" -> Geometry.Type.MultiPoint
    "polyline", "line", "linestring", "lin" -> Geometry.Type.Polyline
    "polygon", "pol" -> Geometry.Type.Polygon
    "envelope" -> Geometry.Type.Envelope
    else -> Geometry.Type.Unknown
}

/**
 * The geometry as a single collected position (its centre, in WGS 84), as a location field keeps
 * it; null for an empty geometry or one that cannot be projected.
 */
@JvmName("toPositionMetaDataOfPointTypeExt")
fun MapGeometry.toPositionMetaDataOfPointType(): PositionMetaData? = toPositionMetaDataOfPointType(this)

fun toPositionMetaDataOfPointType(mapGeometry: MapGeometry): PositionMetaData? {
    if (mapGeometry.isEmpty()) return null
    val centre = mapGeometry.centre
    val sr = mapGeometry.spatialReference.id
    val wgs84 = if (sr == 4326) NativePoint(centre.x, centre.y) else
        GeometryEngine.project(NativePoint(centre.x, centre.y, NativeSpatialReference.create(sr)), NativeSpatialReference.create(4326)) as? NativePoint
            ?: return null
    return PositionMetaData(mutableListOf(PositionMetadataInstance(x = wgs84.x, y = wgs84.y)))
}
