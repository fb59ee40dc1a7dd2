/*
 * Decodes a response whose "Value" JSON field maps string keys to booleans, alongside
 * base-response fields.
 */
package com.welvavex.kmp.cityworks.api.models.authorization

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because value defaults to null, decoding still succeeds when "Value" is absent.
 */
@Serializable
data class LicensedServicesCheckApiResponse(
    @SerialName("Value")
    var value: Map<String, Boolean>? = null
) : BaseApiResponse()
