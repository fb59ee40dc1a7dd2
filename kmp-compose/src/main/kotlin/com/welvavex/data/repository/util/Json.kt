package com.welvavex.data.repository.util

import kotlinx.serialization.json.Json

/** The JSON settings of the data layer: lenient, tolerant of unknown keys and of defaults left out. */
val json: Json = Json {
    ignoreUnknownKeys = true
    isLenient = true
    encodeDefaults = true
    explicitNulls = false
    coerceInputValues = true
}

@JvmName("dataJson")
fun getJson(): Json = json

/** The text in single quotes (for SQL-like where clauses of the GIS), inner quotes doubled. */
fun String.singleQuotedString(): String = "'" + replace("'", "''") + "'"

/** "true"/"1"/"yes" (any case) as true; anything else, and null, as false. */
fun String?.toBoolean(): Boolean = this?.trim()?.lowercase() in setOf("true", "1", "yes")
