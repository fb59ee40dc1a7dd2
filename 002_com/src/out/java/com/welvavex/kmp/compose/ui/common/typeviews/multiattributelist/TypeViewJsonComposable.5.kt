package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.isUseMetricValue
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

// Lays out the first visible attribute field as a heading, followed by up to three of the
// visible fields after it.
@Composable
private fun CardContentFirstXFields(displayItem: Map<String, AttributeUiState>, performAction: (AttributeEditorUiEvent) -> Unit) {
    // Read once here and passed to every field.
    val isUseMetric = isUseMetricValue.current
    // filter keeps the source map's iteration order, so which field becomes the heading depends on
    // the order of displayItem.
    val visibleDisplayItems = displayItem.filter { it.value.visible }
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp)) {
        Row {
            // Throws NoSuchElementException when no attribute is visible, so callers must pass at
            // least one visible field.
            val firstAttributeColumnName = visibleDisplayItems.keys.first()
            val displayText = getSummaryTextForField(
                firstAttributeColumnName,
                visibleDisplayItems,
                true,
                useMetric = isUseMetric,
            )
            ModusText(
                text = displayText,
                style = ModusTheme.typography.h6,
                color = ModusTheme.colors.onSurface,
            )
        }
        // Skips the heading key and shows at most three more; with six visible fields, the second
        // through fourth appear, and with two, only the second.
        visibleDisplayItems.keys
            .drop(1)
            .take(3)
            .forEach { childAttributeColumnName ->
                Row(modifier = Modifier.padding(top = 4.dp)) {
                    val displayText = getSummaryTextForField(
                        childAttributeColumnName,
                        visibleDisplayItems,
                        false,
                        useMetric = isUseMetric
                    )
                    ModusText(
                        text = displayText,
                        style = ModusTheme.typography.body,
                        modifier = Modifier.padding(top = 2.dp),
                        color = ModusTheme.colors.onSurface,
                    )
                }
            }
    }
}
