/*
 * Serializable search filters by entity type, entity uids, inspection ids and template ids, each
 * nullable and null by default.
 */
package com.welvavex.kmp.cityworks.api.models.inspection

import kotlinx.serialization.Serializable

@Serializable
data class SearchApiRequest(
    var entityType: String? = null,
    var entityUids: List<String>? = null,
    var inspectionId: List<Int>? = null,
    var templateIds: List<Int>? = null,
)
