/*
 * Renders a card's summary block from a list of column names and an attribute map: the first name
 * becomes an h6 heading and each later name becomes a body line, with all text built by
 * getSummaryTextForField. The metric setting is read once and shared by every lookup.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.isUseMetricValue

// Shows the first summary field as a title, followed by every non-blank remaining summary field.
@Composable
private fun CardContentSummaryDisplayFields(
    summaryDisplayFields: List<String>,
    displayItem: Map<String, AttributeUiState>,
    performAction: (AttributeEditorUiEvent) -> Unit
) {
    // Reading the composition local here recomposes all field texts when the unit setting changes.
    val isUseMetric = isUseMetricValue.current
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp)) {
        Row {
            // first() throws on an empty list, so callers must supply at least one field name.
            val firstAttributeName = summaryDisplayFields.first()
            val displayText = getSummaryTextForField(
                columnName = firstAttributeName,
                displayItem,
                title = true,
                isUseMetric = isUseMetric,
            )
            ModusText(
                text = displayText,
                style = ModusTheme.typography.h6,
                color = ModusTheme.colors.onSurface
            )
        }
        // drop(1) skips the heading field; with a single name, no body rows are rendered.
        summaryDisplayFields.drop(1).forEach { childAttributeColumnName ->
            val displayText = getSummaryTextForField(
                columnName = childAttributeColumnName,
                displayItem,
                title = false,
                blankIfNoValue = true,
                isUseMetric = isUseMetric
            )
            // blankIfNoValue lets a field without a value return blank text, which this check
            // drops so no empty row or its 3.dp top padding appears.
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
