/*
 * Holds status, message and error, success and warning message lists read from capitalized JSON
 * keys; all have defaults, so absent keys leave status 0 and null values.
 */
package com.welvavex.kmp.cityworks.api

import com.welvavex.kmp.cityworks.api.support.CityworksMessage
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
open class BaseApiResponse(
    @SerialName("ErrorMessages") val errorMessages: List<CityworksMessage>? = null,
    @SerialName("Message") var message: String? = null,
    @SerialName("Status") var status: Int = 0,
    @SerialName("SuccessMessages") val successMessages: List<CityworksMessage>? = null,
    @SerialName("WarningMessages") val warningMessages: List<CityworksMessage>? = null
)
