/*
 * Holds a file's description, decoded from the non-null serialized key Description.
 */
package com.welvavex.kmp.ebuilder.api.models.document

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FileDetail(
    @SerialName("Description")
    val description: String
)
