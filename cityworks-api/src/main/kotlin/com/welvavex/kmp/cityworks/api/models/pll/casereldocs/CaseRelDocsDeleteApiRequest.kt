/*
 * Wraps a single read-only Long id, serialized by kotlinx.serialization under the key caRelDocId.
 */
package com.welvavex.kmp.cityworks.api.models.pll.casereldocs

import kotlinx.serialization.Serializable

@Serializable
data class CaseRelDocsDeleteApiRequest(
    val caRelDocId: Long
)
