/*
 * Serializable request body holding only a list of case object IDs.
 */
package com.welvavex.kmp.cityworks.api.models.pll.caseinspectionrequest

import kotlinx.serialization.Serializable

@Serializable
data class CaseInspectionRequestByCaObjectIdsApiRequest(
    var caObjectIds: List<Long>
)
