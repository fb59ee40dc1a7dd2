/*
 * Serializable work order contract record holding a contract id, a contract number and a
 * contractor reference.
 */
package com.welvavex.kmp.cityworks.api.models.workorder.contract

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property maps to a PascalCase JSON key and stays null when that key is missing.
 */
@Serializable
data class ContractBase(
    @SerialName("ContractId")
    var contractId: Int? = null,

    @SerialName("ContractNumber")
    var contractNumber: String? = null,

    @SerialName("ContractorSid")
    var contractorSid: String? = null,
) {
}
