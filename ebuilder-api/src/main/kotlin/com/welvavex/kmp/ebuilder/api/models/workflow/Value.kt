package com.welvavex.kmp.ebuilder.api.models.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents the value of a Process Field.
 */
@Serializable
data class Value(
    /** The ID from a Process Definition Field */ 
    @SerialName("FieldID")
    val fieldId: String, 

    /** The value of the Process Field. It can be empty if the Value is a LOV */
    @SerialName("Value")
    val value: String?,

    /** Indicates whether is Process Field is editable */
    @SerialName("IsEditable")
    val isEditable: Boolean,

    /** Specifies the value that should be hidden, usually the ID value linked to a LOV Item */
    @SerialName("HiddenValue")
    val hiddenValue: String?,

    /** A list of Selection Options created. Depending of the Field Type the Value will be treated as a LOV */
    @SerialName("SelectedOptions")
    val selectedOptions: List<String>? = null,

    /** The ISODate value in case that the field is a Date, Datetime or Time field */
    @SerialName("IsoDateValue")
    val isoDate: String?

)
