/*
 * Serializable request body carrying case object ids; nothing here checks the list for duplicates
 * or emptiness.
 */
package com.welvavex.kmp.cityworks.api.models.pll.caseobject

import kotlinx.serialization.Serializable

@Serializable
data class CaseObjectByIdsApiRequest(
    var caObjectIds: List<Long>
)
