package com.welvavex.kmp.cityworks.api.models.preferences

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A saved search shown in a mobile preference section.
 */
@Serializable
data class SearchDefinitionName(
    @SerialName("SearchId")
    var searchId: Int? = null,
    @SerialName("SearchName")
    var searchName: String? = null,
)
