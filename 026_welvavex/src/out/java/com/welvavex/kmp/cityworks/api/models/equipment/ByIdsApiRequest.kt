package com.welvavex.kmp.cityworks.api.models.equipment

import kotlinx.serialization.Serializable

/**
 * Request body for fetching equipment by IDs.
 */
@Serializable
public data class ByIdsApiRequest(
    /** List of equipment sequence IDs to retrieve. */
    var equipmentSids: List<Int>? = null
)
