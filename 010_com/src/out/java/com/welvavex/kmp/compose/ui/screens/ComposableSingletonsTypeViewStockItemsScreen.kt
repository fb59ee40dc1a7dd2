/*
 * Renders six sample stock-item list fields in a white, vertically scrolling column, one per index
 * from 0 to 5. Each field is drawn by TypeViewStockItemListComposable from a fixed
 * AttributeUiState whose names carry the index.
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

import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.stockitems.TypeViewStockItemListComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

import kotlinx.collections.immutable.toPersistentList

object `ComposableSingletons$TypeViewStockItemsScreenKt` {

    /**
     * The composable lambda is held in a val, so every caller reuses the same instance rather than
     * building a new one.
     */
    internal val lambda807261442: @Composable () -> Unit =
        @Composable {
            // The vertical scroll lets all six padded fields be reached when they are taller than
            // the screen.
            Column(
                modifier = Modifier
                    .background(Color.White)
                    .verticalScroll(rememberScrollState()),
            ) {
                (0..5).toList().forEach { index ->
                    Box(
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Only index 3 gets an errorText, so exactly one field shows the storeroom
                        // error. All six start with no material items and no selected stock item.
                        val state =
                            AttributeUiState(
                                fieldType = FieldType.FieldTypeStockItemList,
                                columnName = "column_name_$index",
                                uiName =
                                    "Material name $index",
                                attributeInViewFullMode = true,
                                index = index,
                                materialItems = emptyList<Nothing>().toPersistentList(),
                                debounceMillis = 250L,
                                errorText = if (index == 3) "Cannot Issue: Exceeds Storeroom Quantity" else null,
                                selectedStockItem = null,
                            )

                        // Both callbacks are empty lambdas, so any interaction with these fields
                        // does nothing.
                        TypeViewStockItemListComposable(
                            state,
                            {},
                            {},
                        )
                    }
                }
            }
        }
}
