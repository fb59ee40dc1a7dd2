/*
 * Renders six sample count-and-total attribute editors in one scrolling white column, so their
 * state variants can be seen side by side. The single lambda builds a Column, loops over indices 0
 * through 5, and wraps one TypeViewCountTotalComposable in a padded Box for each. The index drives
 * every field that varies: names and titles embed it, even indices get a style color while odd
 * ones get an empty string, and only index 3 carries an error message.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.attributedefinition.attributeType.CountTotalValueModel
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.countTotal.TypeViewCountTotalComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

import kotlinx.collections.immutable.toPersistentList

internal object ComposableSingletonsTypeViewCountTotalScreenKt {
    /**
     * Held as a val in an object, so every reference uses the same lambda instance.
     */
    val lambda: @Composable () -> Unit = @Composable {
        // Six stacked editors can be taller than the screen, so the column scrolls.
        // rememberScrollState keeps the scroll offset across recompositions.
        Column(
            modifier = Modifier
                .background(Color.White)
                .verticalScroll(rememberScrollState())
        ) {
            (0..5).toList().forEach {
                Box(
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Every item has count 20.0 and total 40.7236. Both callbacks ignore their
                    // input, so edits never change what is shown.
                    TypeViewCountTotalComposable(
                        attrState = AttributeUiState(
                            type = FieldType.FieldTypeCountAndTotal,
                            columnName = "column_name_$it",
                            label = "Type Count Total Label $it",
                            isVisible = true,
                            styleHexColor = if (it % 2 == 0) "#FDD0DD" else "",
                            isEditable = true,
                            attrValue = CountTotalValueModel(count = 20.0, total = 40.7236),
                            selectedImages = emptyList<Nothing>().toPersistentList(),
                            downSamplingSize = 250L,
                            errorMessage =  if (it == 3) "Count can not exceed the total" else null,
                            config = AttributeDefinitionData. Config(
                                enableCountTitle = "Count Title $it",
                                enableTotalTitle = "Total Title $it"
                            )
                        ),
                        onEvent = {},
                        onValueChangedEvent = { _ -> }
                    )
                }
            }
        }
    }
}
