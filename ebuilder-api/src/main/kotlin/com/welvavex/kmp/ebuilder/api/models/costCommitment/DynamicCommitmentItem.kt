/*
 * Holds one serialized commitment line item, binding each PascalCase key to a Kotlin property
 * through kotlinx.serialization.
 */
package com.welvavex.kmp.ebuilder.api.models.costCommitment

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any key is missing; Units is the only value
 * that may be null. Amount is stored as received and is not derived from Quantity and UnitCost.
 */
@Serializable
data class DynamicCommitmentItem(
    @SerialName("Amount") val amount: Double,
    @SerialName("CommitmentItemID") val commitmentItemId: String,
    @SerialName("CustomFieldValues") val customFieldValues: List<CustomFieldValue>,
    @SerialName("Description") val description: String,
    @SerialName("DisplayOrder") val displayOrder: Int,
    @SerialName("DynamicLineItemID") val dynamicLineItemId: String,
    @SerialName("InstanceID") val instanceId: String,
    @SerialName("ItemNumber") val itemNumber: String,
    @SerialName("Quantity") val quantity: Double,
    @SerialName("UnitCost") val unitCost: Double,
    @SerialName("Units") val units: String?
)
