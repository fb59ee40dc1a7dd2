package com.welvavex.kmp.cityworks.api.models.servicerequest

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import com.welvavex.kmp.cityworks.api.models.ReqCustField
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response model for custom fields API request
 */
@Serializable
data class CustomFieldsApiResponse(
    @SerialName("Value")
    var value: Map<Int, List<ReqCustField>>? = null
) : BaseApiResponse()
