/*
 * Serializable request body holding an optional, mutable list of inspection template ids, which
 * starts as null.
 */
package com.welvavex.kmp.cityworks.api.models.inspectiontemplate

import kotlinx.serialization.Serializable

@Serializable
data class EntityTypesApiRequest (
    var inspTemplateIds : MutableList<Int>? = null,
)
