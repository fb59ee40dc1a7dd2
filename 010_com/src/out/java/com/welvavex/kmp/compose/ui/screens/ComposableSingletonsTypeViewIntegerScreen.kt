/*
 * Shows six integer attribute editors stacked in a white, vertically scrollable column, with
 * sample settings that vary by index. Every editor is required and starts with no value. Each has
 * an empty domain list, a minimum of 250 and a fixed error message. All of its events and value
 * changes are dropped.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.integer.TypeViewIntegerComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

import kotlinx.collections.immutable.persistentListOf

internal object ComposableSingletonsTypeViewIntegerScreen {
    /**
     * The scroll state comes from rememberScrollState, so the scroll position survives
     * recomposition of this lambda.
     */
    val lambda1913051234: @Composable () -> Unit = {
        Column(
            modifier = Modifier.background(Color.White).verticalScroll(
                state = rememberScrollState()
            )
        ) {
            (0..5).toList().forEach { index ->
                Box(modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp)) {
                    // The index drives the column name and label, so index 3 gives column_name_3
                    // and Test Label 3. Even indices 0, 2 and 4 get the valueColor hex string,
                    // while odd ones get an empty string.
                    TypeViewIntegerComposable(
                        attributeUiState = AttributeUiState(
                            fieldType = FieldType.FieldTypeInteger,
                            columnName = "column_name_" + index,
                            label = "Test Label $index",
                            visible = true,
                            required = true,
                            valueColor = if (index % 2 == 0) "#fDD000" else "",
                            attributeValue = null,
                            domains = persistentListOf(),
                            minValue = 250,
                            errorMessage = "Please enter a valid value"
                        ),
                        onAttributeEditorUiEvent = { _: AttributeEditorUiEvent -> },
                        onValueChanged = { _: AttributeEditorUiEvent.ValueChangedEvent -> }
                    )
                }
            }
        }
    }
}
