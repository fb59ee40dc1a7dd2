/*
 * Carries a reassignable list of Long ids that kotlinx.serialization writes out under the key
 * caObjectIds.
 */
package com.welvavex.kmp.cityworks.api.models.pll.casereldocs

import kotlinx.serialization.Serializable

@Serializable
data class CaseRelDocsByCaObjectIdsApiRequest (
    var caObjectIds: List<Long>
)
