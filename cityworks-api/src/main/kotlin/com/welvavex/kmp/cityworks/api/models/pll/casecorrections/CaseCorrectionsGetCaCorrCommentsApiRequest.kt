/*
 * Serializable request body that carries a list of filter conditions as its where clause.
 */
package com.welvavex.kmp.cityworks.api.models.pll.casecorrections

import com.welvavex.kmp.cityworks.api.models.pll.FilterCondition
import kotlinx.serialization.Serializable

@Serializable
data class CaseCorrectionsGetCaCorrCommentsApiRequest(
    var whereClause: List<FilterCondition>
)
