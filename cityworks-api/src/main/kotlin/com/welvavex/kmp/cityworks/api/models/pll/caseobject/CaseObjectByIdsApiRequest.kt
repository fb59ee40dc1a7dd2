package com.welvavex.kmp.cityworks.api.models.pll.caseobject

import kotlinx.serialization.Serializable

/*
ca object by IDs
 */
@Serializable
data class CaseObjectByIdsApiRequest(
    var caObjectIds: List<Long>
)
