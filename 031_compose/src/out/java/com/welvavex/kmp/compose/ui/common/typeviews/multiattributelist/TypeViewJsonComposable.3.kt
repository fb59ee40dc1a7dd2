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

// Draws the summary display fields of a card: the first field as a heading,
// the remaining non-blank fields as body text below it.
@Composable
fun CardContentSummaryDisplayFields(
    summaryDisplayFields: List<String>,
    displayItem: Map<String, AttributeUiState>,
    performAction: (AttributeEditorUiEvent) -> Unit
) {
    // This composition-local value is read once, so the heading and body fields use the same unit
    // setting.
    val isUseMetric = isUseMetricValue.current

    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 24.dp)
    ) {
        Row {
            // first() throws NoSuchElementException on an empty list, so callers must pass at
            // least one field. This heading always renders, with no blank check.
            val firstAttributeName = summaryDisplayFields.first()
            val displayText = getSummaryTextForField(
                columnName = firstAttributeName,
                title = true,
                displayItem = displayItem,
                isUseMetric = isUseMetric,
            )

            ModusText(
                text = displayText,
                style = ModusTheme.typography.h6,
                color = ModusTheme.colors.onSurface
            )
        }

        // drop(1) skips the heading field. The rest render in list order.
        summaryDisplayFields.drop(1).forEach { childAttributeColumnName ->
            val displayText = getSummaryTextForField(
                columnName = childAttributeColumnName,
                displayItem = displayItem,
                title = false,
                blankIfNoValue = true,
                isUseMetric = isUseMetric,
            )
            // Child fields request blankIfNoValue, and blank results are skipped here, so a field
            // with no value leaves no empty row and no 3.dp gap.
            if (displayText.isNotBlank()) {
                Row {
                    ModusText(
                        text = displayText,
                        style = ModusTheme.typography.body,
                        modifier = Modifier.padding(top = 3.dp),
                        color = ModusTheme.colors.onSurface
                    )
                }
            }
        }
    }
}
