/*
 * Serializable request body holding a code type and an include-inactive flag, each written under
 * its PascalCase JSON key.
 */
package com.welvavex.kmp.cityworks.api.models.codedescription

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CodeDescriptionPayload(
    @SerialName("CodeType")
    val CodeType: String,
    @SerialName("IncludeInactive")
    val IncludeInactive: Boolean
)
