package com.welvavex.kmp.cityworks.api.models.inspectiontemplate

import kotlinx.serialization.Serializable

/**
 * Ids default to null; renaming the property changes its serialized key.
 */
@Serializable
data class EntityTypesApiRequest(
    // Ids of the inspection templates whose entity types are requested
    var inspTemplateIds: List<Int>? = null,
)
