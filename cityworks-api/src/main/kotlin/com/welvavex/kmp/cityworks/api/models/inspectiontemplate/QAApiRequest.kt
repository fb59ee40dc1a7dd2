/*
 * Serializable request with the same shape: a nullable, mutable list of inspection template ids,
 * null by default.
 */
package com.welvavex.kmp.cityworks.api.models.inspectiontemplate

import kotlinx.serialization.Serializable

@Serializable
data class QAApiRequest (
    var inspTemplateIds : MutableList<Int>? = null,
)
