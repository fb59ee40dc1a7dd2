/*
 * Carries a contractor's name, number and sid, mapped to PascalCase keys when serialized.
 */
package com.welvavex.kmp.cityworks.api.models.contractor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so input lacking any of these keys still decodes.
 */
@Serializable
public data class ContractorBase (
    @SerialName("ContractorName")
    val contractorName: String? = null,

    @SerialName("ContractorNumber")
    val contractorNumber: String? = null,

    @SerialName("ContractorSid")
    val contractorSid: String? = null
)
