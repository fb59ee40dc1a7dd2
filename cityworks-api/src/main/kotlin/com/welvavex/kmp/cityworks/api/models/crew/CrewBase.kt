package com.welvavex.kmp.cityworks.api.models.crew

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A crew (CrewApi.byIds).
 */
@Serializable
data class CrewBase(
    @SerialName("CrewId")
    var crewId: Int? = null,
    @SerialName("CrewName")
    var crewName: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("DomainId")
    var domainId: Int? = null,
)
