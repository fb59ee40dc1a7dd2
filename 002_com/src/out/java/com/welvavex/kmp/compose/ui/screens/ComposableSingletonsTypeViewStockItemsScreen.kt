/*
 * Holds one composable lambda that shows six stock-item list editors in a white column that
 * scrolls vertically. Each editor gets an AttributeUiState whose name, label and value come from
 * its index, plus its own handlers that ignore every event. Only the entry at index 3 carries a
 * range-min error text, so the list shows one entry with an error and five without.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.stockitems.TypeViewStockItemListComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

import kotlinx.collections.immutable.toPersistentList

@Suppress("ktlint:standard:filename", "ktlint:standard:trailing-comma-on-declaration-site")
internal object `ComposableSingletons$TypeViewStockItemsScreenKt` {
    /**
     * The lambda is a property of the object, so every caller shares this one instance.
     */
    internal val `lambda-1`: @Composable () -> Unit =
        composableLambdaInstance(
            1006531261,
            false,
            @Composable {
                // rememberScrollState keeps the scroll offset across recompositions; without
                // verticalScroll, six padded rows could run past a short screen and be cut off.
                Column(
                    modifier = Modifier.background(Color.White).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    (0..5).toList().forEach { index ->
                        Box(
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The range 0..5 is inclusive, so there are six states with values 0
                            // to 5, all under a rangeMax of 250 with no rangeMin. Index 3 gets the
                            // storeroom message as rangeMinError and the other indexes get null.
                            // stockItems starts as an empty persistent list.
                            val state =
                                AttributeUiState(
                                    fieldType = FieldType.FieldTypeStockItemList,
                                    name = "column_name_$index",
                                    label = "Material name $index",
                                    isEditable = true,
                                    stockItems = emptyList<Nothing>().toPersistentList(),
                                    rangeMax = 250L,
                                    value = index,
                                    rangeMinError = if (index == 3) "Cannot Issue: Exceeds Storeroom Quantity" else null,
                                    rangeMin = null,
                                )
                            // remember runs inside the forEach, so each of the six boxes keeps its
                            // own pair of handler instances at its place in the composition.
                            val onUiEvent = remember { { _: AttributeEditorUiEvent -> } }
                            val onValueChange = remember { { _: AttributeEditorUiEvent.ValueChangedEvent -> } }
                            // The arguments are passed by position, so their order must match the
                            // parameters of TypeViewStockItemListComposable: the state, then the
                            // general event handler, then the value-change handler.
                            TypeViewStockItemListComposable(state, onUiEvent, onValueChange)
                        }
                    }
                }
            },
        ) as @Composable () -> Unit
}
