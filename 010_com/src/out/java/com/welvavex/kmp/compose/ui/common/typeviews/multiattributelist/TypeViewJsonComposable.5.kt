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

// Lays out the first visible attribute field of a card as a header,
// followed by up to three further visible fields.
@Composable
private fun CardContentFirstXFields(
    displayItem: Map<String, AttributeUiState>,
    performAction: (AttributeEditorUiEvent) -> Unit
) {
    // Read once so the header and every child row use the same unit setting.
    val isUseMetric = isUseMetricValue.current

    // Keep only visible attributes
    val visibleDisplayItems = displayItem.filterValues { it.visible }

    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Display first attribute field
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Requires at least one visible attribute, because first() throws
            // NoSuchElementException on an empty map. Which field becomes the header follows the
            // iteration order of displayItem, which filterValues keeps.
            val firstAttributeColumnName = visibleDisplayItems.keys.first()
            val displayText = getSummaryTextForField(firstAttributeColumnName, visibleDisplayItems, true, useMetric = isUseMetric)

            ModusText(
                text = displayText,
                style = ModusTheme.typography.h6,
                color = ModusTheme.colors.onSurface,
            )
        }

        // Display up to three further attribute fields
        visibleDisplayItems.keys.drop(1).take(3).forEach { childAttributeColumnName ->
            Row(
                modifier = Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Runs only for the second to fourth visible keys. With six visible fields, the
                // fifth and sixth are not shown; with one visible field, no rows appear here.
                val displayText = getSummaryTextForField(childAttributeColumnName, visibleDisplayItems, false, useMetric = isUseMetric)

                ModusText(
                    modifier = Modifier.padding(top = 2.dp),
                    text = displayText,
                    style = ModusTheme.typography.body,
                    color = ModusTheme.colors.onSurface,
                )
            }
        }
    }
}
