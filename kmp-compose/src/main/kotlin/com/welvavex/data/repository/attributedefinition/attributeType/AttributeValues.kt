package com.welvavex.data.repository.attributedefinition.attributeType

import com.welvavex.data.repository.domainitem.DomainValueData
import kotlinx.serialization.Serializable

/** The spatial reference geometries are stored in (WGS 84). */
enum class INTERNAL_SPATIAL_REFERENCE(val id: Int) {
    ID(4326);

    companion object {
        val id: Int get() = ID.id
    }
}

/** A material picked from a storeroom, with the quantity used ([value]). */
@Serializable
data class StoreroomMaterials(
    val description: String? = null,
    val materialSid: String? = null,
    val stockOnHand: Double? = null,
    val storeRoom: String? = null,
    val isEnabled: Boolean = true,
    val value: Double? = null,
    /** Set by the stock item editor when [value] fails validation; never stored. */
    @kotlinx.serialization.Transient val isError: Boolean = false,
) {
    val materialName: String? get() = description
}

/** Stock of one material in one storeroom. */
@Serializable
data class StoreroomStock(
    val materialSid: String? = null,
    val stockOnHand: Double? = null,
    val storeroom: String? = null,
) {
    val storeRoom: String? get() = storeroom
}

/** Value of a count-and-total field. */
@Serializable
data class CountTotalValueModel(val count: Double? = null, val total: Double? = null)

/** Value of a choice-with-input field: the chosen options, each with the text typed for it. */
@Serializable
data class ChoiceWithInput(val valuesMap: Map<String, String?> = emptyMap(), val input: String? = null)

/**
 * Value of a cost line items field: the commitments to choose from, the chosen one, and the line
 * item rows ([items], each a map of column name to field).
 */
data class DynamicCommitmentValue(
    val items: List<Any?>? = emptyList(),
    val commitments: List<DomainValueData>? = null,
    val selectedCommitment: DomainValueData? = null,
    val lineItemsToCreate: List<DomainValueData>? = null,
    val selectedLineItemToCreate: DomainValueData? = null,
    val currentLineItemsDisplayItems: List<Map<String, Any?>>? = null,
)
