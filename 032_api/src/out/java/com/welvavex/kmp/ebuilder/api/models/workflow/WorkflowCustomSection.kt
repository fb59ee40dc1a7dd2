/*
 * Models one workflow section in serialized form, combining plain fields and values with an
 * optional dynamic grid of columns and rows, add/delete flags and a redirect URL.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON keys come from the SerialName annotations, and headerText is the only property that can
 * be reassigned after decoding.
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
    val redirectUrl: String?
)
