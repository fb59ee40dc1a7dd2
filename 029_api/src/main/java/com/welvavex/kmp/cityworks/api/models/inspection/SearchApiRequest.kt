package com.welvavex.kmp.cityworks.api.models.inspection

/**
 * Every filter defaults to null, so the no-argument constructor sets no criteria.
 */
data class SearchApiRequest(
    var entityType: String? = null,
    var entityUids: List<String>? = null,
    var inspectionId: List<Int>? = null,
    var templateIds: List<Int>? = null,
)
