package com.welvavex.data.repository.attributedefinition

import com.welvavex.data.repository.domainitem.ValuesJson
import kotlinx.serialization.Serializable

/** One choice of a drop-down field. */
data class CustomFieldDropdownItem(
    val value: Any? = null,
    val columnName: String? = null,
    val displayValue: String? = null,
    val defaultValue: Boolean = false,
    /** Seeded from [defaultValue] by the coded value view when nothing is checked yet. */
    var isChecked: Boolean = false,
    /** The coded value's extra texts (its `values_json`), shown beside the display value. */
    val additionalDisplayText: ValuesJson? = null,
)

/** A text that differs between adding a child row and editing one. */
@Serializable
data class AddEditLabels(val add: String? = null, val edit: String? = null) {
    fun getLabel(isCreate: Boolean): String? = if (isCreate) add ?: edit else edit ?: add
}

/** State of a child row of a list field, kept in the row's `_status` column. */
enum class ChildAttributeStatus { ADDED, EDITED, SYNCED }

/** Which page of a multi-page material editor is shown. */
enum class PageContentType(val value: String) {
    DEFAULT("default"),
    EDIT("edit"),
    MATERIAL_EDITOR("material_editor"),
    CONFIRM_REVIEW("confirm_review"),
}

/** A date range chosen in a date drop-down filter. */
@Serializable
data class DropdownItemDateRange(val fromDate: Long? = null, val toDate: Long? = null)
