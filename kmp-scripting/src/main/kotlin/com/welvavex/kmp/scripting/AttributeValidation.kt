/*
 * Pairs a nullable validation outcome with an optional JSON value and score.
 */
package com.welvavex.kmp.scripting

import kotlinx.serialization.json.JsonElement

data class AttributeValidation(
    val validation: ValidationInfo?,
    val value: JsonElement? = null,
    val score: JsonElement? = null
)
