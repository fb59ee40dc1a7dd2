/*
 * Holds the case-related document id to download and an optional, nullable thumbnail flag.
 */
package com.welvavex.kmp.cityworks.api.models.pll.casereldocs

import kotlinx.serialization.Serializable

@Serializable
data class CaseRelDocsDownloadCaRelDocsApiRequest(
    var caRelDocsId: Long,
    var thumbnail: Boolean? = null
)
