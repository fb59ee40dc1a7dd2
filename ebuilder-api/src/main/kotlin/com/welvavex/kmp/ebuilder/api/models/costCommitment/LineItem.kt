/*
 * Describes one line item record for kotlinx.serialization, binding each Kotlin property to its
 * serialized key name.
 */
package com.welvavex.kmp.ebuilder.api.models.costCommitment

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so default decoding requires every key; only UnitCost and Units
 * accept null.
 */
@Serializable
data class LineItem(
    @SerialName("BudgetLineItemID")
    val id : String,
    @SerialName("CommitmentItemID")
    val commitmentItemId: String,
    @SerialName("Description")
    val description: String,
    @SerialName("ItemNumber")
    val itemNumber: String,
    @SerialName("UnitCost")
    val unitCost: Double?,
    @SerialName("Units")
    val units: String?

)
