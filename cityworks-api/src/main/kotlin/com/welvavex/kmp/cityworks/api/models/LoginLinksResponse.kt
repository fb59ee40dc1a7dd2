/*
 * Decodes a login-links JSON envelope, mapping its capitalized keys onto Kotlin properties holding
 * client configurations, a status code and message lists.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only value and message may be null; missing status or message-list keys make decoding fail,
 * since no property has a default.
 */
@Serializable
data class LoginLinksResponse(
    @SerialName("Value")
    val value: List<ClientConfiguration>?,
    @SerialName("Status")
    val status: Int,
    @SerialName("Message")
    val message: String?,
    @SerialName("ErrorMessages")
    val errorMessages: List<String>,
    @SerialName("WarningMessages")
    val warningMessages: List<String>,
    @SerialName("SuccessMessages")
    val successMessages: List<String>,
)
