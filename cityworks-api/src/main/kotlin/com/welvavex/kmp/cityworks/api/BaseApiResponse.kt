/*
 * Serializable base for service responses, mapping capitalized JSON keys to message lists, a
 * message and a status.
 */
package com.welvavex.kmp.cityworks.api

import com.welvavex.kmp.cityworks.api.support.CityworksMessage
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Status defaults to OK, so a response without a Status key reads as success.
 */
@Serializable
open class BaseApiResponse(
    @SerialName("ErrorMessages") val errorMessages: List<CityworksMessage>? = null,
    @SerialName("Message") var message: String? = null,
    @SerialName("Status") var status: Int = ApiStatusCodes.OK,
    @SerialName("SuccessMessages") val successMessages: List<CityworksMessage>? = null,
    @SerialName("WarningMessages") val warningMessages: List<CityworksMessage>? = null
)
