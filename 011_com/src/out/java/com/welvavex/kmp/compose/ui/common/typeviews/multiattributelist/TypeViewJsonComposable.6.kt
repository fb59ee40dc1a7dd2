/*
 * Renders a card body that summarizes an attribute map as text. Hidden attributes are dropped
 * first, and the remaining entries, in the map's iteration order, feed one headline row and a few
 * smaller rows. Each row's text comes from getSummaryTextForField, which gets the filtered map and
 * a unit preference read once per composition.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.isUseMetricValue

// Shows the first visible attribute as a headline and up to three following visible attributes below it.
@Composable
private fun CardContentFirstXFields(
    displayItem: Map<String, AttributeUiState>,
    performAction: (AttributeEditorUiEvent) -> Unit
) {

    // Reading the composition local here makes this composable recompose when the provided unit
    // preference changes; the same value is used for every row.
    val isUseMetric: Boolean = isUseMetricValue.current
    // filterValues keeps the source map's iteration order, so "first" and "following" below follow
    // the caller's ordering.
    val visibleDisplayItems = displayItem.filterValues { it.visible }

    Column(
        modifier = Modifier.padding(
            horizontal = 16.dp,
            vertical = 24.dp
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // At least one attribute must be visible, because first() throws
            // NoSuchElementException on an empty key set.
            val firstAttributeColumnName = visibleDisplayItems.keys.first()
            val displayText = getSummaryTextForField(
                attributeName = firstAttributeColumnName,
                displayItems = visibleDisplayItems,
                isTitle = true,
                isUseMetric = isUseMetric,
            )

            ModusText(
                displayText,
                style = ModusTheme.typography.h6,
                color = ModusTheme.colors.onSurface
            )
        }

        // With six visible keys this yields keys two to four. With two visible keys it yields only
        // the second, and with one visible key it yields none.
        val childAttributeColumns = visibleDisplayItems.keys.drop(1).take(3)

        childAttributeColumns.forEach { childAttributeColumnName ->
            Row(
                modifier = Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // isTitle = false is the only argument that differs from the headline call.
                val displayText = getSummaryTextForField(
                    attributeName = childAttributeColumnName,
                    displayItems = visibleDisplayItems,
                    isTitle = false,
                    isUseMetric = isUseMetric,
                )

                ModusText(
                    displayText,
                    modifier = Modifier.padding(top = 2.dp),
                    style = ModusTheme.typography.body,
                    color = ModusTheme.colors.onSurface,
                )
            }
        }
    }
}
