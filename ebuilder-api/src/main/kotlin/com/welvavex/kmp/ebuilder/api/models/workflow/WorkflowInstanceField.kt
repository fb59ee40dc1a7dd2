package com.welvavex.kmp.ebuilder.api.models.workflow

import com.welvavex.kmp.ebuilder.api.models.document.Folder
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a form field within a workflow instance.
 */
@Serializable
data class WorkflowInstanceField(
    /**
     * The field identifier.
     */
    @SerialName("FieldID")
    val fieldId: String,
    
    /**
     * The default value of the field.
     */
    @SerialName("DefaultValue")
    val defaultValue: String?,
    
    /**
     * The type of input for the field.
     */
    @SerialName("InputType")
    val inputType: FieldType?,
    
    /**
     * The field description.
     */
    @SerialName("Description")
    val description: String?,
    
    /**
     * The field label.
     */
    @SerialName("Label")
    val label: String,
    
    /**
     * Indicates whether the field must contain data.
     */
    @SerialName("IsRequired")
    val isRequired: Boolean,
    
    /**
     * The minimum number of characters allowed.
     */
    @SerialName("MinLength")
    val minLength: Int = 0,
    
    /**
     * The maximum number of characters allowed.
     */
    @SerialName("MaxLength")
    val maxLength: Int = 0,
    
    /**
     * Label that displays above the field.
     */
    @SerialName("TextAbove")
    val textAbove: String? = null,
    
    /**
     * Indicates if time is displayed (for DateTime fields).
     */
    @SerialName("HasTime")
    val hasTime: Boolean = false,
    
    /**
     * The number of decimal places allowed.
     */
    @SerialName("DecimalPlaces")
    val decimalPlaces: Int = 0,
    
    /**
     * The list of available options for list fields.
     */
    @SerialName("Options")
    val options: List<WorkflowInstanceFieldOption>?,
    
    /**
     * Information about the folder for this field.
     */
    @SerialName("FolderInfo")
    val folderInfo: Folder? = null,
    
    /**
     * Indicates whether the folder for this field is changeable.
     */
    @SerialName("CanChangeFolder")
    val canChangeFolder: Boolean = false,
    
    /**
     * Determines how field is presented in the UI.
     */
    @SerialName("DisplayAs")
    val displayAs: DisplayAs? = null,
    
    /**
     * Indicates whether the field input is editable.
     */
    @SerialName("IsEditable")
    val isEditable: Boolean = false,
    
    /**
     * Indicates whether the field is a lookup with an expression search type.
     */
    @SerialName("IsLookup")
    val isLookup: Boolean = false,
    
    /**
     * Indicates whether the field value must be unique.
     */
    @SerialName("MustBeUnique")
    val mustBeUnique: Boolean? = false
)
