/*
 * Serializable holder for a list of inspection ids, which stays null unless set.
 */
package com.welvavex.kmp.cityworks.api.models.inspection

import kotlinx.serialization.Serializable

@Serializable
data class ByIdsApiRequest(
    var inspectionIds: List<Int>? = null
)
