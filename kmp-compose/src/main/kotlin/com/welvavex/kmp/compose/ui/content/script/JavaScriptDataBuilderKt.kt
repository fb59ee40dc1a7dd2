@file:JvmName("JavaScriptDataBuilderKt")

package com.welvavex.kmp.compose.ui.content.script

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

// Null values become JsonNull so the key stays present in the output.
internal fun Map<String, JsonElement?>.toJsonObject(): JsonObject =
    JsonObject(mapValues { (_, value) -> value ?: JsonNull })
