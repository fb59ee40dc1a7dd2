package com.welvavex.kmp.cityworks.api.models.laborcost

import kotlinx.serialization.Serializable

/**
 * Filters the job codes (LaborCostApi.jobCodes).
 */
@Serializable
data class JobCodesApiRequest(
    var employeeSids: List<Int>? = null,
)
