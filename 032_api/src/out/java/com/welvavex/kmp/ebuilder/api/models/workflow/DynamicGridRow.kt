/*
 * Describes one serialized grid row (an identifier, its position index and its list of values)
 * keyed by capitalized JSON names.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DynamicGridRow(
    @SerialName("RowID")
    val rowId: String,
    @SerialName("RowIndex")
    val rowIndex: Int,
    @SerialName("CustomFieldValues")
    val values: List<Value>,
)
