// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): renderers and symbols from Esri JSON.
package com.esri.arcgisruntime.internal

import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.esri.arcgisruntime.symbology.Renderer
import com.esri.arcgisruntime.symbology.SimpleFillSymbol
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol
import com.esri.arcgisruntime.symbology.SimpleRenderer
import com.esri.arcgisruntime.symbology.Symbol
import com.esri.arcgisruntime.symbology.TextSymbol
import com.esri.arcgisruntime.symbology.UniqueValueRenderer
import javafx.scene.image.Image
import javafx.scene.paint.Color
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.ByteArrayInputStream
import java.util.Base64

object RendererJson {
    /** A "simple" or "uniqueValue" renderer; null for blank or unknown JSON. */
    @JvmStatic
    fun rendererFromJson(json: String?): Renderer? {
        if (json.isNullOrBlank()) return null
        val o = runCatching { Json.parseToJsonElement(json).jsonObject }.getOrNull() ?: return null
        // Only these two types are read; classBreaks and other renderer JSON give null here, while
        // the SDK builds a renderer for them.
        return when (o.str("type")) {
            "simple" -> SimpleRenderer(symbol(o["symbol"]))
            "uniqueValue" -> {
                val fields = listOfNotNull(o.str("field1"), o.str("field2"), o.str("field3"))
                val delimiter = o.str("fieldDelimiter") ?: ","
                val values = (o["uniqueValueInfos"] as? JsonArray).orEmpty().map { info ->
                    val i = info.jsonObject
                    val raw = (i["value"] as? JsonPrimitive)?.contentOrNull ?: ""
                    val parts = if (fields.size > 1) raw.split(delimiter) else listOf(raw)
                    UniqueValueRenderer.UniqueValue(i.str("description"), i.str("label"), symbol(i["symbol"]), parts)
                }
                UniqueValueRenderer(fields, values, o.str("defaultLabel"), symbol(o["defaultSymbol"]))
            }
            else -> null
        }
    }

    @JvmStatic
    fun symbolFromJson(json: String?): Symbol? =
        if (json.isNullOrBlank()) null else symbol(runCatching { Json.parseToJsonElement(json) }.getOrNull())

    private fun symbol(e: JsonElement?): Symbol? {
        val o = e as? JsonObject ?: return null
        // Other types, such as esriPFS picture fills, give null here, while the SDK builds their
        // symbols.
        return when (o.str("type")) {
            "esriSMS" -> SimpleMarkerSymbol(
                enumOf(o.str("style"), "esriSMS", SimpleMarkerSymbol.Style.CIRCLE),
                color(o["color"]), (o.num("size") ?: 8.0).toFloat(),
            ).also { it.outline = symbol(o["outline"]) as? SimpleLineSymbol }
            "esriSLS" -> SimpleLineSymbol(
                enumOf(o.str("style"), "esriSLS", SimpleLineSymbol.Style.SOLID), color(o["color"]), (o.num("width") ?: 1.0).toFloat(),
            )
            "esriSFS" -> SimpleFillSymbol(
                enumOf(o.str("style"), "esriSFS", SimpleFillSymbol.Style.SOLID), color(o["color"]), symbol(o["outline"]) as? SimpleLineSymbol,
            )
            "esriPMS" -> {
                val data = o.str("imageData")
                val symbol = if (data != null) {
                    PictureMarkerSymbol(Image(ByteArrayInputStream(Base64.getDecoder().decode(data))))
                } else {
                    PictureMarkerSymbol(o.str("url") ?: "")
                }
                // An angle in the JSON is not read for any marker here, while the SDK turns the
                // symbol by it.
                o.num("width")?.let { symbol.width = it.toFloat() }
                o.num("height")?.let { symbol.height = it.toFloat() }
                o.num("xoffset")?.let { symbol.offsetX = it.toFloat() }
                o.num("yoffset")?.let { symbol.offsetY = it.toFloat() }
                symbol
            }
            "esriTS" -> TextSymbol((o.num("size") ?: 10.0).toFloat(), o.str("text") ?: "", color(o["color"]))
            else -> null
        }
    }

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun JsonObject.num(key: String): Double? = (this[key] as? JsonPrimitive)?.doubleOrNull

    /** [r, g, b, a] with 0..255 values; gray when missing. */
    private fun color(e: JsonElement?): Color {
        val a = (e as? JsonArray)?.mapNotNull { it.jsonPrimitive.intOrNull } ?: return Color.GRAY
        if (a.size < 3) return Color.GRAY
        return Color.rgb(a[0], a[1], a[2], (a.getOrElse(3) { 255 }) / 255.0)
    }

    /** "esriSLSDashDotDot" -> DASH_DOT_DOT. */
    private inline fun <reified E : Enum<E>> enumOf(style: String?, prefix: String, default: E): E {
        val name = style?.removePrefix(prefix)?.replace(Regex("([a-z])([A-Z])"), "$1_$2")?.uppercase() ?: return default
        return enumValues<E>().firstOrNull { it.name == name } ?: default
    }
}
