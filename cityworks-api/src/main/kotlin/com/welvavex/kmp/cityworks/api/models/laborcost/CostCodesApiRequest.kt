package com.welvavex.kmp.cityworks.api.models.laborcost

import kotlinx.serialization.Serializable

/**
 * Fields default to null, so set only the filters this request needs.
 */
@Serializable
data class CostCodesApiRequest(
    //Description: If true, only the common cost codes are requested.

    var commonCodesOnly: Boolean? = null,

    //Description: Employee ID list.

    var employeeSids: List<Int>? = null,
)
