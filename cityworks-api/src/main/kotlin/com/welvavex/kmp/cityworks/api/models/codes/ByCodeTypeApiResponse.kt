package com.welvavex.kmp.cityworks.api.models.codes

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Codes organized by type in a dictionary
 *
 * Inherits [BaseApiResponse]
 */
@Serializable
data class ByCodeTypeApiResponse(
    /**
     * The `List<CodeDesc>` mapped to each requested code type
     */
    @SerialName("Value")
    var value: Map<String, List<CodeDesc>>? = null,
) : BaseApiResponse()
