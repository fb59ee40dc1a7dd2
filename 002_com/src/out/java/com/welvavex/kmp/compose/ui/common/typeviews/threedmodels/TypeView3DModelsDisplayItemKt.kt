/*
 * Builds the display item for a 3D-model attribute from an AttributeUiState by decoding the
 * attribute's value as JSON into ModelObjectDetails.
 */
@file:JvmName("TypeView3DModelsDisplayItemKt")

package com.welvavex.kmp.compose.ui.common.typeviews.threedmodels

import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.trimbleconnect.api.models.ModelObjectDetails

fun AttributeUiState.createTypeView3DModelsDisplayItem() : TypeView3DModelsDisplayItem {
    // canAddAttachments is always false here, whatever the attribute allows.
    return TypeView3DModelsDisplayItem(
        modelObjectDetails = this.value?.toString()?.takeIf { it.isNotEmpty() }?.let {
            // A null or empty value gives null details. Any other value is decoded from its
            // toString() form, and input that cannot be decoded throws uncaught.
            json.decodeFromString<ModelObjectDetails>(it)
        },
        isReadOnlyView = !this.editable,
        label = this.aliasName,
        instructions = this.instructions,
        showFillButton = this.showFillButton,
        showError = this.errorText != null,
        errorText = this.errorText.orEmpty(),
        canAddAttachments = false,
        attributeColumnName = this.columnName,
        isCreate = this.isCreate
    )
}
