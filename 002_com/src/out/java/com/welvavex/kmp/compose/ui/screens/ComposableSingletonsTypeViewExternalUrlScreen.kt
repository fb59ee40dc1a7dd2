/*
 * Renders one external-URL attribute field from a fixed AttributeUiState, exposed as a single
 * composable lambda on an object.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable

import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.TypeViewExternalUrlComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

import kotlinx.collections.immutable.toPersistentList

/**
 * Holds the content of the external URL type view screen as a single composable lambda.
 */
@Suppress("TestFunctionName")
internal object ComposableSingletonsTypeViewExternalUrlScreen {
    val lambda1 =
        @Composable {
            // Unlike the double screen, this passes isNumberInput as false and omits defaultValue,
            // isEnabled and debounceTimeInMillis, so AttributeUiState's parameter defaults apply.
            val state =
                AttributeUiState(
                    fieldType = FieldType.FieldTypeExternalUrl,
                    columnName = "external_url",
                    label = "ExternalUrl1",
                    isNumberInput = false,
                    uomPrecision = null,
                    picklistOptions = emptyList<String>().toPersistentList(),
                )
            // The onValueChanged callback is empty, so changes reach no outside handler.
            TypeViewExternalUrlComposable(attributeUiState = state, onValueChanged = {})
        }
}
