/*
 * Builds a barcode field's display item by reusing the string display item type and copying the
 * attribute's UI state into it.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.barcode

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.string.TypeViewStringDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * A non-String value shows as an empty string, and a field counts as mandatory only while
 * editable. Without a config, the label shows and the field is not collapsible. The error and
 * warning flags are set only for non-blank text, so an errorText of "  " gives isError false but
 * still passes "  " through.
 */
fun AttributeUiState.createTypeBarcodeDisplayItem() = TypeViewStringDisplayItem(
    fieldName = this.columnName,
    color = this.categoryColor,
    fieldValue = this.value as? String ?: "",
    isMandatory = this.editable && this.mandatory,
    showLabelInCard = this.config?.showLabelInCard ?: true,
    standout = this.standout,
    collapsible = this.config?.collapsible ?: false,
    displayUnit = this.config?.fieldUnit,
    readOnly = this.isReadOnly,
    sid = this.aliasName,
    fieldDescription = this.description,
    fieldInstructions = this.instructions,
    showFillButton = this.showFillButton,
    isError = this.errorText.isNullOrBlank().not(),
    errorText = this.errorText ?: "",
    isWarning = this.warningText.isNullOrBlank().not(),
    warningText = this.warningText ?: "",
    showAddAttachmentsButton = this.canAddAttachments,
    attachmentCount = this.fieldAttachmentCount,
    specificAttachments = this.fieldSpecificAttachments
)
