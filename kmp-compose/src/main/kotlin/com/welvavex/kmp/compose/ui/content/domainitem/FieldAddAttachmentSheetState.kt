/*
 * Holds whether the field add-attachment sheet is shown, and for which attribute.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

data class FieldAddAttachmentSheetState(
    val isVisible: Boolean = false,
    val attributeDefinitionId: String? = null
)
