/*
 * Serializable request body with an optional caObjectIds list of Long values, null by default.
 */
package com.welvavex.kmp.cityworks.api.models.pll.caseaddress

import kotlinx.serialization.Serializable

@Serializable
data class CaseAddressByCaObjectIdsApiRequest(
    var caObjectIds: List<Long>? = null
)
