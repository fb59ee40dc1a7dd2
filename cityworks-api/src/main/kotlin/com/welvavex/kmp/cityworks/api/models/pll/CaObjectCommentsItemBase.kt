/*
 * Holds one comment record on a case object, mapped by kotlinx.serialization to and from JSON keys
 * named in PascalCase.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is nullable and defaults to null, so input missing any key still decodes; dates and
 * PAVisibleFlag stay raw strings, unparsed.
 */
@Serializable
data class CaObjectCommentsItemBase(
    @SerialName("CaObjectCommentId") var caObjectCommentId: Long? = null,
    @SerialName("CaObjectId") var caObjectId: Long? = null,
    @SerialName("CommentText") var commentText: String? = null,
    @SerialName("CreatedBy") var createdBy: Long? = null,
    @SerialName("DateCreated") var dateCreated: String? = null,
    @SerialName("DateModified") var dateModified: String? = null,
    @SerialName("ModifiedBy") var modifiedBy: Long? = null,
    @SerialName("ParentCommentId") var parentCommentId: Long? = null,
    @SerialName("PAVisibleFlag") var pAVisibleFlag: String? = null
)
