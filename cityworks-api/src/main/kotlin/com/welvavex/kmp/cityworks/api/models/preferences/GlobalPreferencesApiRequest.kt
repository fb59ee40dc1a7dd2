/*
 * Serializable request payload with optional category and preference-name string lists, each null
 * unless supplied.
 */
package com.welvavex.kmp.cityworks.api.models.preferences

import kotlinx.serialization.Serializable

@Serializable
data class GlobalPreferencesApiRequest(
    val categories: List<String>? = null,
    val preferenceNames: List<String>? = null
)
