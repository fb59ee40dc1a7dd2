package com.welvavex.kmp.cityworks.api.models.pll.casetask

import kotlinx.serialization.Serializable

/**
 * caTaskIds has no default, so decoding fails when that field is absent.
 */
@Serializable
data class CaseTaskByIdsApiRequest (

    // CaseTask IDs to return
    var caTaskIds: List<Long>,

    // Level of checking on related work flow items
    var checkRelatedItems: Int? = null
)
