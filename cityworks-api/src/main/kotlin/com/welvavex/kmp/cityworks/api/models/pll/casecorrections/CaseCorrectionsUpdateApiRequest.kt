/*
 * Serializable update body with a required corrections id and an optional status id that is null
 * by default.
 */
package com.welvavex.kmp.cityworks.api.models.pll.casecorrections

import kotlinx.serialization.Serializable

@Serializable
data class CaseCorrectionsUpdateApiRequest(

    var caCorrectionsId: Long,
    var corrStatusId: Long? = null
)
