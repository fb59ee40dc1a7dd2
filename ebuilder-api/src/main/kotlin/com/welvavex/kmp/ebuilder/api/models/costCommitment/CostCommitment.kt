/*
 * Holds one cost commitment decoded from JSON, renaming PascalCase keys to Kotlin properties.
 */
package com.welvavex.kmp.ebuilder.api.models.costCommitment

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any key is absent.
 */
@Serializable
data class CostCommitment(
    @SerialName("CommitmentID")
    val id: String,
    @SerialName("CommitmentNumber")
    val number: String,
    @SerialName("Company")
    val company: String,
    @SerialName("CurrentContractValue")
    val currentContractValue: Double,
    @SerialName("Description")
    val description: String,
)
