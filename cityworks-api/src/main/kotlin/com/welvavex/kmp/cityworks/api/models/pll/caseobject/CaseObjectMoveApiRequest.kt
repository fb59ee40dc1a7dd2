/*
 * Serializable data holder for a case object id plus location values: X/Y coordinates, WKT text
 * and WKID numbers, all nullable.
 */
package com.welvavex.kmp.cityworks.api.models.pll.caseobject

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * caObjectId has no SerialName, so its JSON key stays camelCase, while every other property uses
 * the capitalized key given.
 */
@Serializable
data class CaseObjectMoveApiRequest(
    var caObjectId: Int? = null,
    @SerialName("VcsWKID")
    var vcsWKID: Int? = null,
    @SerialName("WKID")
    var wkid: Int? = null,
    @SerialName("WKT")
    var wkt: String? = null,
    @SerialName("X")
    var x: Double? = null,
    @SerialName("Y")
    var y: Double? = null
)
