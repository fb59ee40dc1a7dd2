/*
 * Holds token details as a serializable map from string keys to JSON primitive values.
 */
package com.welvavex.kmp.oauth

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class OAuthIntegrationTokenInfo(
    val value: Map<String, JsonPrimitive>
)
