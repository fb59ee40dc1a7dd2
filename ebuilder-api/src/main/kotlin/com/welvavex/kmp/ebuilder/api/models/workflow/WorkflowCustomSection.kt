/*
 * Holds one section of a workflow instance, decoded by kotlinx.serialization, with each property
 * read from the PascalCase key in its SerialName; a section has fields and values, an optional
 * dynamic grid and add/delete flags.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only costColumns has a default, so under default Json settings every other key must be present,
 * even the nullable ones; headerText alone stays mutable.
 */
@Serializable
data class WorkflowCustomSection(
    @SerialName("SectionID")
    val sectionId: String,
    @SerialName("Fields")
    val fields: List<WorkflowInstanceField>?,
    @SerialName("HeaderText")
    var headerText: String?,
    @SerialName("Values")
    val values: List<Value>,

    @SerialName("DynamicGridName")
    val dynamicGridName: String?,
    @SerialName("DynamicGridColumns")
    val dynamicGridColumns: List<WorkflowInstanceField>?,
    @SerialName("DynamicGridRows")
    val dynamicGridRows: List<DynamicGridRow>?,

    @SerialName("CanAdd")
    val canAdd: Boolean,
    @SerialName("CanDelete")
    val canDelete: Boolean,
    @SerialName("RedirectURL")
    val redirectUrl: String?,
    @SerialName("CostColumns")
    val costColumns: List<WorkflowInstanceField>? = null
)
