/*
 * Pairs an action name with an arbitrary JSON payload.
 */
package com.welvavex.kmp.scripting

import kotlinx.serialization.json.JsonElement

data class ScriptAction(
    val actionName: String,
    val data: JsonElement
)
