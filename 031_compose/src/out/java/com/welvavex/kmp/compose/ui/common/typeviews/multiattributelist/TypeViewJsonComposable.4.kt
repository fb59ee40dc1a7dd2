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

/**
 * Card content showing the first visible field as a headline, followed by up to
 * three more visible fields beneath it.
 */
@Composable
fun CardContentFirstXFields(displayItem: Map<String, AttributeUiState>, performAction: (AttributeEditorUiEvent) -> Unit) {
    // Read once here so the headline and every extra line use the same unit setting.
    val isUseMetric = isUseMetricValue.current

    val visibleDisplayItems = displayItem.filterValues { it.visible }

    Column(
        modifier = Modifier.padding(
            horizontal = 16.dp,
            vertical = 24.dp
        )
    ) {
        // First field as primary text
        val primaryField = visibleDisplayItems.keys.first()
        val primaryText = getSummaryTextForField(
            primaryField,
            visibleDisplayItems,
            true,
            isUseMetric = isUseMetric
        )
        Row {
            ModusText(
                text = primaryText,
                variant = ModusTheme.typography.h6,
                colorName = ModusTheme.colors.onSurface,
            )
        }

        // Next 3 additional fields
        val additionalFields = visibleDisplayItems.keys.drop(1).take(3)
        additionalFields.forEach { columnName ->
            Row(modifier = Modifier.padding(top = 4.dp)) {
                val additionalText = getSummaryTextForField(
                    columnName,
                    visibleDisplayItems,
                    false,
                    isUseMetric = isUseMetric
                )
                ModusText(
                    text = additionalText,
                    variant = ModusTheme.typography.body,
                    modifier = Modifier.padding(top = 2.dp),
                    colorName = ModusTheme.colors.onSurface,
                )
            }
        }
    }
}
