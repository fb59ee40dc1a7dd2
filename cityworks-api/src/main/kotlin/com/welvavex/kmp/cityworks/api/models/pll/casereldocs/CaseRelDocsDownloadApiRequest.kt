/*
 * Wraps a single reassignable Long id, serialized under the key caRelDocsId, which differs from
 * the delete request's caRelDocId.
 */
package com.welvavex.kmp.cityworks.api.models.pll.casereldocs

import kotlinx.serialization.Serializable

@Serializable
data class CaseRelDocsDownloadApiRequest (
    var caRelDocsId: Long
)
