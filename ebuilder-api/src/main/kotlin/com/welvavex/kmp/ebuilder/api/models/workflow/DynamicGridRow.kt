/*
 * Holds one grid row as serialized: an id, a position index and the list of its custom field
 * values.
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
    val values: List<Value>
)
