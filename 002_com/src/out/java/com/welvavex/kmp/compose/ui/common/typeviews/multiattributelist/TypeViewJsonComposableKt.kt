/*
 * Renders a card's summary block in a padded column. The first listed field becomes an h6
 * headline, and each later field becomes a body line below it, skipped when its text is blank.
 * Every field's text comes from getSummaryTextForField, looked up in the displayItem map.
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

// Draws the summary fields of a card: the first field as a headline
// and the remaining non-blank fields below it.
@Composable
private fun CardContentSummaryDisplayFields(
    summaryDisplayFields: List<String>,
    displayItem : Map<String, AttributeUiState>,
    performAction: (AttributeEditorUiEvent) -> Unit
) {

    // Read once and passed to every getSummaryTextForField call, so the headline and the child
    // lines share one unit setting.
    val isUseMetric = isUseMetricValue.current

    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 24.dp)
    ) {

        // display attribute with title on top with bigger font
        Row {
            // first() throws on an empty list, so callers must pass at least one field. The
            // headline is drawn even when its text is blank.
            val firstAttributeName = summaryDisplayFields.first()
            val displayText = getSummaryTextForField(
                firstAttributeName,
                displayItem,
                title = true,
                isUseMetric = isUseMetric
            )

            ModusText(
                text = displayText,
                style = ModusTheme.typography.h6,
                color = ModusTheme.colors.onSurface
            )
        }

        // display additional attribute(s)
        summaryDisplayFields.drop(1).forEach { childAttributeColumnName ->
            val displayText = getSummaryTextForField(
                childAttributeColumnName,
                displayItem,
                false,
                true,
                isUseMetric = isUseMetric
            )

            // Only child lines are filtered. For example, with fields [a, b, c] where b resolves
            // to blank text, the card shows a headline for a and one body line for c.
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
