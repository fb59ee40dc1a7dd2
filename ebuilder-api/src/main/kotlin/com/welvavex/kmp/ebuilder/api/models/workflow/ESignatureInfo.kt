/*
 * Pairs a signature path with an envelope state, which is read from an integer code.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ESignatureInfo(
    @SerialName("State")
    val envelopeState: EnvelopeState,
    @SerialName("Path")
    val signatureUrl: String
)
