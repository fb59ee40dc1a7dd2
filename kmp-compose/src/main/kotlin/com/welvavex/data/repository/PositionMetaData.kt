package com.welvavex.data.repository

import com.welvavex.data.repository.map.MapGeometry
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlin.math.roundToInt

private val json = Json { ignoreUnknownKeys = true; isLenient = true; encodeDefaults = false }

/**
 * One collected position: where (x = longitude, y = latitude, z = height, WGS 84), how well
 * (accuracies in metres, tilt in degrees, fix, satellites), from what source, and which
 * tolerances it was checked against.
 */
@Serializable
data class PositionMetadataInstance(
    val x: Double,
    val y: Double,
    val z: Double? = null,
    var horizontalAccuracy: Double? = null,
    var verticalAccuracy: Double? = null,
    var tilt: Double? = null,
    var tiltCompensatedPosition: Boolean = false,
    val satellites: Int? = null,
    val fixType: String? = null,
    val source: String? = null,
    val timestamp: Long? = null,
    var horizontalAccuracyTolerance: Double? = null,
    var verticalAccuracyTolerance: Double? = null,
    var accuracyToleranceUnit: String? = null,
    var tiltTolerance: Double? = null,
    var tiltToleranceUnit: String? = null,
    var horizontalAccuracyOutOfToleranceConfirmed: Boolean = false,
    var verticalAccuracyOutOfToleranceConfirmed: Boolean = false,
    var tiltOutOfToleranceConfirmed: Boolean = false,
    /** Ground speed in metres per second, when the receiver reports it. */
    val speed: Double? = null,
    /** Course over ground in degrees from true north, when the receiver reports it. */
    val bearing: Double? = null,
)

/**
 * The positions collected for a location field or a drawn geometry, in collection order; kept in
 * the record's `values_json` as JSON ([toJsonElement], [parseMetadata]).
 */
@Serializable
class PositionMetaData(
    val data: MutableList<PositionMetadataInstance> = mutableListOf(),
) {
    /** The fields of a position that a location status shows. */
    enum class Field { horizontalAccuracy, verticalAccuracy, fixType, satellites, tilt, source }

    val latestPosition: PositionMetadataInstance? get() = data.lastOrNull()

    /** True when the latest position came from an external receiver rather than the device. */
    val isExternalSource: Boolean get() = latestPosition?.source?.let { it != "device" && it != "map" } == true

    /**
     * Adds the latest position of [other]. A point geometry holds one position, so for it the
     * new one replaces what was there.
     */
    fun addPoint(other: PositionMetaData, isPointType: Boolean = false) {
        val point = other.latestPosition ?: return
        if (isPointType) data.clear()
        data.add(point)
    }

    fun addPoint(point: PositionMetadataInstance, isPointType: Boolean = false) {
        if (isPointType) data.clear()
        data.add(point)
    }

    /** A field of the latest position as text; lengths in metres, or feet when not [metric]. */
    fun getDisplayValue(field: Field, metric: Boolean): String {
        val position = latestPosition ?: return ""
        fun length(metres: Double?): String = metres?.takeUnless { it.isNaN() }?.let {
            if (metric) "${round2(it)} m" else "${round2(it * FEET_PER_METRE)} ft"
        } ?: ""
        return when (field) {
            Field.horizontalAccuracy -> length(position.horizontalAccuracy)
            Field.verticalAccuracy -> length(position.verticalAccuracy)
            Field.fixType -> position.fixType ?: ""
            Field.satellites -> position.satellites?.toString() ?: ""
            Field.tilt -> position.tilt?.let { "${round2(it)}°" } ?: ""
            Field.source -> position.source ?: ""
        }
    }

    /** A geometry set on this (a shape drawn on the map); null while the positions give it. */
    private var drawnGeometry: String? = null

    /**
     * The positions as an Esri JSON point (one position) or polyline (several), in WGS 84; a
     * geometry set here (a drawn shape) stands instead until null is set.
     */
    var geometry: String?
        set(value) { drawnGeometry = value }
        get() = drawnGeometry ?: when (data.size) {
            0 -> null
            1 -> data[0].let { p -> "{\"x\":${p.x},\"y\":${p.y}${p.z?.let { ",\"z\":$it" } ?: ""},\"spatialReference\":{\"wkid\":4326}}" }
            else -> "{\"paths\":[[${data.joinToString(",") { "[${it.x},${it.y}]" }}]],\"spatialReference\":{\"wkid\":4326}}"
        }

    /** Adds a point picked on the map (WGS 84), with no receiver metadata; returns this. */
    fun init(point: com.esri.core.geometry.Point): PositionMetaData {
        addPoint(PositionMetadataInstance(x = point.x, y = point.y, z = point.z.takeUnless { it.isNaN() || it == 0.0 }, source = "map"))
        return this
    }

    /** The positions as a map geometry; null when there are none. */
    fun toMapGeometry(): MapGeometry? = MapGeometry.parseJsonGeometry(geometry)

    fun toJsonElement(): JsonElement = json.encodeToJsonElement(serializer(), this)

    override fun toString(): String = toJsonElement().toString()

    override fun equals(other: Any?): Boolean = other is PositionMetaData && other.data == data

    override fun hashCode(): Int = data.hashCode()

    companion object {
        private fun round2(value: Double): Double = (value * 100).roundToInt() / 100.0

        /** Reads stored position JSON; null when it is not position JSON. */
        fun parseMetadata(text: String?): PositionMetaData? =
            text?.let { runCatching { json.decodeFromString(serializer(), it) }.getOrNull() }
    }
}

/** The positions as a record's values keep them (JSON text). */
fun PositionMetaData.toJsonString(): String = toJsonElement().toString()

/** What the collected geometry measures (a line's length, an area's size), as a location field shows it. */
fun PositionMetaData.getGeometryDisplayText(useMetric: Boolean): String =
    toMapGeometry()?.let { getDisplayTextForGeometry(it, useMetric) } ?: ""

@JvmName("positionMetaDataToJsonString")
fun toJsonString(positionMetaData: PositionMetaData): String = positionMetaData.toJsonString()

/** Names of the GIS fields a collected position is written to when a feature is created from it. */
object EsriPositionFields {
    const val LATITUDE = "Latitude"
    const val LONGITUDE = "Longitude"
    const val ELEVATION = "Elevation"
    const val HORIZONTAL_ACCURACY = "HorizontalAccuracy"
    const val VERTICAL_ACCURACY = "VerticalAccuracy"
    const val FIX_TYPE = "FixType"
    const val SATELLITES = "Satellites"
    const val SOURCE = "PositionSource"
    const val TIMESTAMP = "PositionTimestamp"
}

/** The latest position as GIS field values ([EsriPositionFields]); empty without a position. */
fun PositionMetaData.mapPositionMetadataToEsriFieldValues(): Map<String, Any?> {
    val p = latestPosition ?: return emptyMap()
    return mapOf(
        EsriPositionFields.LATITUDE to p.y,
        EsriPositionFields.LONGITUDE to p.x,
        EsriPositionFields.ELEVATION to p.z,
        EsriPositionFields.HORIZONTAL_ACCURACY to p.horizontalAccuracy,
        EsriPositionFields.VERTICAL_ACCURACY to p.verticalAccuracy,
        EsriPositionFields.FIX_TYPE to p.fixType,
        EsriPositionFields.SATELLITES to p.satellites,
        EsriPositionFields.SOURCE to p.source,
        EsriPositionFields.TIMESTAMP to p.timestamp,
    )
}

/**
 * The positions of a drawn line or area as GIS field values ([EsriPositionFields]): no single
 * latitude, longitude or elevation, the worst accuracies and fewest satellites over all positions,
 * fix type, source and time of the latest; empty without positions.
 */
fun mapPositionMetadataToEsriFieldValuesForPolygonOrPolylineTypes(positionMetaData: PositionMetaData): Map<String, Any?> {
    val positions = positionMetaData.data
    val latest = positions.lastOrNull() ?: return emptyMap()
    return mapOf(
        EsriPositionFields.HORIZONTAL_ACCURACY to positions.mapNotNull { it.horizontalAccuracy }.maxOrNull(),
        EsriPositionFields.VERTICAL_ACCURACY to positions.mapNotNull { it.verticalAccuracy }.maxOrNull(),
        EsriPositionFields.FIX_TYPE to latest.fixType,
        EsriPositionFields.SATELLITES to positions.mapNotNull { it.satellites }.minOrNull(),
        EsriPositionFields.SOURCE to latest.source,
        EsriPositionFields.TIMESTAMP to latest.timestamp,
    )
}

/**
 * The accuracy a form requires of a collected position (`accuracy_tolerance` of its form
 * definition): horizontal and vertical limits in [unit] ("meter" or "foot").
 */
@Serializable
data class AccuracyTolerance(
    val horizontal: Double? = null,
    val vertical: Double? = null,
    val unit: String = "meter",
    val allowForceCollection: Boolean = false,
) {
    companion object {
        fun fromString(text: String): AccuracyTolerance? =
            runCatching { json.decodeFromString(serializer(), text) }.getOrNull()

        fun getUnitDisplayName(unit: String?): String = when (unit) {
            "foot" -> "ft"
            "meter" -> "m"
            else -> unit ?: ""
        }
    }
}

/** The tilt a form allows for a collected position (`tilt_tolerance` of its form definition). */
@Serializable
data class TiltTolerance(
    val value: Double,
    val unit: String = "degree",
    val allowForceCollection: Boolean = false,
) {
    companion object {
        fun fromString(text: String): TiltTolerance? =
            runCatching { json.decodeFromString(serializer(), text) }.getOrNull()

        fun getUnitDisplayName(unit: String?): String = when (unit) {
            "degree" -> "°"
            else -> unit ?: ""
        }
    }
}
