/*
 * Builds a 3D-model display item from an AttributeUiState, parsing the stored value as JSON model
 * details.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.threedmodels

import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.trimbleconnect.api.models.ModelObjectDetails

internal fun AttributeUiState.createTypeView3DModelsDisplayItem(): TypeView3DModelsDisplayItem {
    // showError is true for any non-null errorText, an empty one included, and errorText falls
    // back to "" when null.
    return TypeView3DModelsDisplayItem(
        modelObjectDetails =
            if (value != null && value.toString().isNotEmpty()) {
                // Malformed JSON makes decodeFromString throw, and this function does not catch
                // the exception.
                json.decodeFromString(
                    ModelObjectDetails.serializer(),
                    value.toString()
                )
            } else {
                null
            },
        attributeColumnName = columnName,
        isReadOnlyView = isReadOnly(),
        label = aliasName,
        instructions = instructions,
        showFillButton = showFillButton,
        showError = errorText != null,
        errorText = errorText ?: "",
        isCreate = isCreate,
    )
}
