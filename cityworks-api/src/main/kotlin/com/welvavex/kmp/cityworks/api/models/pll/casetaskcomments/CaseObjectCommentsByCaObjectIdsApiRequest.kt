/*
 * Wraps a list of case object ids; without SerialName, the serialized key stays caObjectIds.
 */
package com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments

import kotlinx.serialization.Serializable

@Serializable
data class CaseObjectCommentsByCaObjectIdsApiRequest(
    var caObjectIds: List<Long>
)
