package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import java.text.NumberFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/** One field of a summary card: its column [name] and what the card shows for it. */
data class SummaryField(val name: String, val typeViewData: TypeViewData)

/** What a summary card shows for one field, under its [title]. */
sealed interface TypeViewData {
    val title: String
}

/** A date as year-month-day text, with an optional note under it. */
data class TypeViewDateData(override val title: String, val date: String, val message: String? = null) : TypeViewData

data class TypeViewDoubleData(override val title: String, val value: Double) : TypeViewData

/** A count as entered, followed by what is counted ([alias]) when given. */
data class TypeViewCountTotalData(override val title: String, val count: String, val alias: String? = null) : TypeViewData

/** A link: [format] is the text shown, [resourceType] what it opens. */
data class TypeViewExternalUrlData(
    override val title: String,
    val resourceUrl: String,
    val format: String,
    val resourceType: String,
) : TypeViewData

/** A GeoJSON feature, its first position shown in "Degrees" or "UTM" ([coordinateType]). */
data class TypeViewGeometryData(override val title: String, val feature: Feature, val coordinateType: String) : TypeViewData

enum class CoordinateType { UNDEFINED }

/** The GeoJSON "type" of the whole geometry text. */
enum class GeometryType { FEATURE_COLLECTION }

data class GeometryData(
    val geojsonGeometry: String,
    val geojsonExtension: String,
    val geojsonType: String,
    val geojsonFeatureProperties: Map<String, Any?>?,
)

data class Feature(
    val identifier: String,
    val coordinateType: CoordinateType,
    val geometryType: GeometryType,
    val geometry: GeometryData,
)

/** The fields as one card, each its title over its value; the card scrolls when it is long. */
@Composable
fun TypeViewFromSummaryCard(attributes: List<SummaryField>, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier.fillMaxWidth().padding(16.dp),
        colors = CardDefaults.cardColors(containerColor = ModusTheme.colors.surface),
    ) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            attributes.forEachIndexed { index, field ->
                if (index > 0) HorizontalDivider()
                SummaryFieldContent(field.typeViewData)
            }
        }
    }
}

@Composable
private fun SummaryFieldContent(data: TypeViewData) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(text = data.title, style = ModusTheme.typography.h6, color = ModusTheme.colors.onSurface)
        when (data) {
            is TypeViewDateData -> {
                SummaryValue(formatSummaryDate(data.date))
                data.message?.let { Text(text = it, style = ModusTheme.typography.body2, color = ModusTheme.colors.onSurface) }
            }
            is TypeViewDoubleData -> SummaryValue(NumberFormat.getInstance().format(data.value))
            is TypeViewCountTotalData -> SummaryValue(listOfNotNull(data.count, data.alias).joinToString(" "))
            is TypeViewExternalUrlData -> {
                val uriHandler = LocalUriHandler.current
                Text(
                    text = data.format,
                    modifier = Modifier.clickable { runCatching { uriHandler.openUri(data.resourceUrl) } },
                    style = ModusTheme.typography.body1,
                    color = ModusTheme.colors.primary,
                    textDecoration = TextDecoration.Underline,
                )
                Text(text = data.resourceType, style = ModusTheme.typography.body2, color = ModusTheme.colors.onSurface)
            }
            is TypeViewGeometryData -> SummaryValue(geometrySummary(data.feature.geometry.geojsonGeometry, data.coordinateType))
        }
    }
}

@Composable
private fun SummaryValue(text: String) {
    Text(text = text, style = ModusTheme.typography.body1, color = ModusTheme.colors.onSurface)
}

/** A year-month-day date in the medium style of the default locale; other text as it is. */
internal fun formatSummaryDate(date: String): String =
    runCatching { LocalDate.parse(date).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)) }.getOrDefault(date)

/**
 * The geometry kinds in a GeoJSON text and its first position (longitude, latitude), in degrees
 * or, for "UTM", as zone, easting and northing. Text that is not GeoJSON gives "".
 */
internal fun geometrySummary(geojson: String, coordinateType: String): String {
    val root = runCatching { Json.parseToJsonElement(geojson) }.getOrNull() as? JsonObject ?: return ""
    val geometries = (root["features"] as? JsonArray)?.mapNotNull { (it as? JsonObject)?.get("geometry") as? JsonObject }
        ?: listOfNotNull((root["geometry"] as? JsonObject) ?: root)
    val kinds = geometries.mapNotNull { (it["type"] as? JsonPrimitive)?.content }.distinct().joinToString(", ")
    val first = geometries.firstNotNullOfOrNull { firstPosition(it["coordinates"]) } ?: return kinds
    val (lon, lat) = first
    val position = if (coordinateType.equals("UTM", ignoreCase = true)) {
        toUtm(lat, lon)
    } else {
        "%.6f°, %.6f°".format(lat, lon)
    }
    return if (kinds.isEmpty()) position else "$kinds\n$position"
}

private fun firstPosition(coordinates: JsonElement?): Pair<Double, Double>? {
    val array = coordinates as? JsonArray ?: return null
    val lon = (array.getOrNull(0) as? JsonPrimitive)?.doubleOrNull
    val lat = (array.getOrNull(1) as? JsonPrimitive)?.doubleOrNull
    if (lon != null && lat != null) return lon to lat
    return array.firstNotNullOfOrNull { firstPosition(it) }
}

/** WGS 84 latitude and longitude as UTM zone, easting and northing in metres (transverse Mercator series). */
internal fun toUtm(lat: Double, lon: Double): String {
    val a = 6378137.0
    val f = 1 / 298.257223563
    val k0 = 0.9996
    val e2 = f * (2 - f)
    val ep2 = e2 / (1 - e2)
    val zone = (floor((lon + 180) / 6).toInt() % 60) + 1
    val lon0 = Math.toRadians((zone - 1) * 6 - 180 + 3.0)
    val phi = Math.toRadians(lat)
    val n = a / sqrt(1 - e2 * sin(phi) * sin(phi))
    val t = tan(phi) * tan(phi)
    val c = ep2 * cos(phi) * cos(phi)
    val aa = cos(phi) * (Math.toRadians(lon) - lon0)
    val m = a * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * phi -
        (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * sin(2 * phi) +
        (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * sin(4 * phi) -
        (35 * e2 * e2 * e2 / 3072) * sin(6 * phi))
    val easting = k0 * n * (aa + (1 - t + c) * aa * aa * aa / 6 +
        (5 - 18 * t + t * t + 72 * c - 58 * ep2) * aa * aa * aa * aa * aa / 120) + 500000.0
    var northing = k0 * (m + n * tan(phi) * (aa * aa / 2 + (5 - t + 9 * c + 4 * c * c) * aa * aa * aa * aa / 24 +
        (61 - 58 * t + t * t + 600 * c - 330 * ep2) * aa * aa * aa * aa * aa * aa / 720))
    if (lat < 0) northing += 10000000.0
    val hemisphere = if (lat < 0) "S" else "N"
    return "$zone$hemisphere %.0f E %.0f N".format(easting, northing)
}
