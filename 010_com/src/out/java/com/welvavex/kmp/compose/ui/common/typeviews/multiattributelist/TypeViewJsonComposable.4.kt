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

// Lays out the summary fields of a card: the first field as a heading
// and the remaining non-blank fields as rows of body text.
@Composable
private fun CardContentSummaryDisplayFields(
    summaryDisplayFields: List<String>,
    displayItem: Map<String, AttributeUiState>,
    performAction: (useCaseAction: AttributeEditorUiEvent) -> Unit
) {
    // Read once so the heading and every row share one unit setting.
    val isUseMetric = isUseMetricValue.current
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The list must not be empty, because first() throws on an empty list. The heading row
            // is always emitted, even when its text is blank.
            ModusText(
                text = getSummaryTextForField(
                    columnName = summaryDisplayFields.first(),
                    displayItem = displayItem,
                    title = true,
                    isUseMetric = isUseMetric
                ),
                style = ModusTheme.typography.h6,
                color = ModusTheme.colors.onSurface
            )
        }
        // Skips the field already shown as the heading. A single-field list renders only the
        // heading.
        summaryDisplayFields.drop(1)
            .forEach { field ->
                val summaryTextFormatted = getSummaryTextForField(
                    columnName = field,
                    displayItem = displayItem,
                    title = false,
                    blankIfNoValue = true,
                    isUseMetric = isUseMetric
                )
                // blankIfNoValue makes fields without a value come back blank, so they are skipped
                // entirely rather than leaving empty padded rows. For example, three trailing
                // fields with one unset render two rows.
                if (summaryTextFormatted.isNotBlank()) {
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        ModusText(
                            text = summaryTextFormatted,
                            style = ModusTheme.typography.body,
                            color = ModusTheme.colors.onSurface,
                            modifier = Modifier.padding(top = 3.dp)
                        )
                    }
                }
            }
    }
}
