/*
 * Serializable request body holding a list of case object ids, sent as given, even if empty.
 */
package com.welvavex.kmp.cityworks.api.models.pll.caseinspectionrequest

import kotlinx.serialization.Serializable

@Serializable
data class CaseInspectionRequestByCaObjectIdsApiRequest(
    var caObjectIds: List<Long>
)
