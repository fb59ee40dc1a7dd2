/*
 * Maps a map service configuration to JSON keys with kotlinx.serialization.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so JSON lacking any of these keys still decodes.
 */
@Serializable
data class MapServiceConfiguration(
    @SerialName("DomainId") val domainId: Int? = null,
    @SerialName("GroupId") val groupId: Int? = null,
    @SerialName("MapServiceId") val mapServiceId: Int? = null,
    @SerialName("Security") val security: List<String>? = null,
    @SerialName("UserId") val userId: Int? = null
)
