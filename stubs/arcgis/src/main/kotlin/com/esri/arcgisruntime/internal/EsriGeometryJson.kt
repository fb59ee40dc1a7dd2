// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): geometries to and from Esri JSON.
package com.esri.arcgisruntime.internal

import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.Multipart
import com.esri.arcgisruntime.geometry.Multipoint
import com.esri.arcgisruntime.geometry.Part
import com.esri.arcgisruntime.geometry.PartCollection
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.PointCollection
import com.esri.arcgisruntime.geometry.Polygon
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.geometry.SpatialReference
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object EsriGeometryJson {
    @JvmStatic
    fun toJson(geometry: Geometry): String = toJsonObject(geometry).toString()

    @JvmStatic
    fun toJsonObject(geometry: Geometry): JsonObject = buildJsonObject {
        when (geometry) {
            is Point -> {
                put("x", num(geometry.x))
                put("y", num(geometry.y))
                if (geometry.hasZ()) put("z", num(geometry.z))
                if (geometry.hasM()) put("m", num(geometry.m))
            }
            is Envelope -> {
                put("xmin", num(geometry.xMin))
                put("ymin", num(geometry.yMin))
                put("xmax", num(geometry.xMax))
                put("ymax", num(geometry.yMax))
            }
            is Multipoint -> put("points", coords(geometry.points))
            is Multipart -> put(
                if (geometry is Polygon) "rings" else "paths",
                buildJsonArray { geometry.parts.forEach { add(coords(it.points)) } },
            )
        }
        geometry.spatialReference?.let { sr -> put("spatialReference", buildJsonObject { put("wkid", sr.wkid) }) }
    }

    private fun num(v: Double): JsonPrimitive = if (v.isNaN()) JsonPrimitive("NaN") else JsonPrimitive(v)

    /**
     * Each vertex is written as x, y and, when present, z; m values and the hasZ and hasM flags
     * are left out here, while the SDK writes both.
     */
    private fun coords(points: List<Point>): JsonArray = buildJsonArray {
        points.forEach { p ->
            add(buildJsonArray {
                add(JsonPrimitive(p.x))
                add(JsonPrimitive(p.y))
                if (p.hasZ()) add(JsonPrimitive(p.z))
            })
        }
    }

    @JvmStatic
    fun fromJson(json: String, spatialReference: SpatialReference?): Geometry =
        fromJsonObject(Json.parseToJsonElement(json).jsonObject, spatialReference)

    @JvmStatic
    fun fromJsonObject(o: JsonObject, spatialReference: SpatialReference?): Geometry {
        val sr = spatialReference ?: spatialReferenceOf(o["spatialReference"])
        return when {
            "x" in o -> Point(d(o["x"]), d(o["y"]), d(o["z"]), d(o["m"]), sr)
            "xmin" in o -> Envelope(d(o["xmin"]), d(o["ymin"]), d(o["xmax"]), d(o["ymax"]), sr)
            "points" in o -> Multipoint(PointCollection(points(o["points"]!!.jsonArray, sr), sr))
            "paths" in o -> Polyline(parts(o["paths"]!!.jsonArray, sr))
            "rings" in o -> Polygon(parts(o["rings"]!!.jsonArray, sr))
            else -> throw IllegalArgumentException("not an Esri JSON geometry: $o")
        }
    }

    @JvmStatic
    fun spatialReferenceOf(e: JsonElement?): SpatialReference? {
        val o = (e as? JsonObject) ?: return null
        val wkid = (o["latestWkid"] ?: o["wkid"])?.jsonPrimitive?.intOrNull
        return when {
            wkid != null -> SpatialReference.create(wkid)
            o["wkt"] != null -> SpatialReference.create(o["wkt"]!!.jsonPrimitive.content)
            else -> null
        }
    }

    private fun d(e: JsonElement?): Double =
        if (e == null || e is JsonNull) Double.NaN else e.jsonPrimitive.doubleOrNull ?: Double.NaN

    private fun points(a: JsonArray, sr: SpatialReference?): List<Point> = a.map { c ->
        val xyz = c.jsonArray
        // A third value is always taken as z here; the SDK goes by the hasZ and hasM flags, so
        // with hasM alone that value is m.
        Point(d(xyz[0]), d(xyz[1]), if (xyz.size > 2) d(xyz[2]) else Double.NaN, sr)
    }

    private fun parts(a: JsonArray, sr: SpatialReference?): PartCollection {
        val parts = PartCollection(sr)
        a.forEach { path -> parts.add(Part(points(path.jsonArray, sr), sr)) }
        return parts
    }
}
