/*
 * Holds one field definition for a workflow and is read from and written to JSON through
 * kotlinx.serialization. Each property maps to a PascalCase key.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import com.welvavex.kmp.ebuilder.api.models.document.Folder
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With default Json settings, the keys FieldID, DefaultValue, InputType, Description, Label,
 * IsRequired and Options must be present, even for nullable types. Any other key may be left out,
 * and the property then takes its declared default, such as 0 for MinLength or false for
 * IsEditable.
 */
@Serializable
data class WorkflowInstanceField(
    @SerialName("FieldID")
    val fieldId: String,

    @SerialName("DefaultValue")
    val defaultValue: String?,

    @SerialName("InputType")
    val inputType: FieldType?,

    @SerialName("Description")
    val description: String?,

    @SerialName("Label")
    val label: String,

    @SerialName("IsRequired")
    val isRequired: Boolean,

    @SerialName("MinLength")
    val minLength: Int = 0,

    @SerialName("MaxLength")
    val maxLength: Int = 0,

    @SerialName("TextAbove")
    val textAbove: String? = null,

    @SerialName("HasTime")
    val hasTime: Boolean = false,

    @SerialName("DecimalPlaces")
    val decimalPlaces: Int = 0,

    @SerialName("Options")
    val options: List<WorkflowInstanceFieldOption>?,

    @SerialName("FolderInfo")
    val folderInfo: Folder? = null,

    @SerialName("CanChangeFolder")
    val canChangeFolder: Boolean = false,

    @SerialName("DisplayAs")
    val displayAs: DisplayAs? = null,

    @SerialName("IsEditable")
    val isEditable: Boolean = false,

    @SerialName("IsLookup")
    val isLookup: Boolean = false,
)
