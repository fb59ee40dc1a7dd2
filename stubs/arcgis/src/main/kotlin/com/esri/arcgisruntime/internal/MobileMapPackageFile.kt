// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): reads the stand-in's mobile map package file.
package com.esri.arcgisruntime.internal

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import java.io.File

object MobileMapPackageFile {
    /** The web map item ids of a package file {"maps": ["id", ...]}. */
    @JvmStatic
    fun webMapIds(file: File): List<String> {
        val root = Json.parseToJsonElement(file.readText()).jsonObject
        return (root["maps"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
    }
}
