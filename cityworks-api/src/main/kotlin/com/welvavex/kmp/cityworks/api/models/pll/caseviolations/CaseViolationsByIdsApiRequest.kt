/*
 * Serializable request body holding a list of case violation ids, sent under the JSON key
 * caViolationIds.
 */
package com.welvavex.kmp.cityworks.api.models.pll.caseviolations

import kotlinx.serialization.Serializable

@Serializable
data class CaseViolationsByIdsApiRequest(
    var caViolationIds: List<Long>
)
