/*
 * Renders one filter option as a tappable list row, with a title, a description and a chevron
 * icon, followed by a thin divider. FilterListItem emits nothing for a non-editable option.
 * Tapping an editable row passes that same option back through filterClick. Divider is a helper
 * that draws the separating line in the theme's outline variant color.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

// Row for one filter option; only editable options are shown.
@Composable
private fun FilterListItem(
    filterOption: FilterOption,
    filterClick: (FilterOption) -> Unit,
) {
        if (filterOption.isEditable) {
            // The lambda is remembered with both the callback and the option as keys.
            // Recomposition therefore reuses one click handler until either of them changes.
            val onClick = remember(filterClick, filterOption) { { filterClick(filterOption) } }
            // Padding comes before clickable, so the 16dp side insets are outside the touch area.
            // If displayName is null, Kotlin string concatenation makes the test tag
            // "AllFilter_null".
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 16.dp,
                        end = 16.dp
                    )
                    .heightIn(min = 72.dp)
                    .clickable(onClick = onClick)
                    .kmpTestTag(
                        testTag = "AllFilter_" + filterOption.displayName
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // With weight(1F) the text column takes all the width the 24dp chevron leaves, so
                // long text wraps instead of pushing the icon out of the row.
                Column(
                    modifier = Modifier.weight(1F),
                    verticalArrangement = Arrangement.spacedBy(
                        space = 8.dp,
                        alignment = Alignment.CenterVertically
                    ),
                    horizontalAlignment = Alignment.Start
                ) {
                    // A null name or description becomes empty text but still takes its slot in
                    // the 8dp spacing.
                    ModusText(
                        text = filterOption.displayName ?: "",
                        style = ModusTheme.typography.h5,
                        color = ModusTheme.colors.onSurface
                    )
                    ModusText(
                        text = filterOption.description ?: "",
                        style = ModusTheme.typography.body1,
                        color = ModusTheme.colors.onSurface
                    )
                }

                Icon(
                    painter = painterResource(SharedRes.images.chevron_right),
                    contentDescription = "FilterChip Arrow Icon",
                    modifier = Modifier.size(24.dp),
                    tint = ModusTheme.colors.onSurface
                )
            }

            // The divider is inside the editable branch, so a hidden option leaves no stray line.
            Divider()
        }

    }


@Composable
private fun Divider() {
    HorizontalDivider(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp),
        color = ModusTheme.colors.outlineVariant
    )
}
