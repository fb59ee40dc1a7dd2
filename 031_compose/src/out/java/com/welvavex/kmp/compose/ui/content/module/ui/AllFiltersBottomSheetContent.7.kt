/*
 * Provides a private composable that renders a single filter option as a tappable list row and
 * reports taps through a callback, so the caller owns what a tap does.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

// Draws one row of the filter list: an editable option gets a tappable row with its name,
// description and arrow, followed by a divider. Non-editable options draw nothing.
@Composable
private fun FilterListItem(filterOption: FilterOption, filterClick: (FilterOption) -> Unit) {
    // The double negation reduces to isEditable(), so the row is drawn exactly when that call
    // returns true.
    if (!filterOption.isEditable().not()){
        // The test tag is built from displayName, so a null name yields the tag "AllFilter_null".
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp)
                .heightIn(min = 72.dp)
                .clickable {
                    // The same option instance is handed back, letting one callback serve every
                    // row.
                    filterClick.invoke(filterOption)
                }
                .kmpTestTag("AllFilter_${filterOption.displayName}"),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the text column take all width left after the 24dp chevron, pushing
            // the icon to the row's end.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp,alignment = Alignment.CenterVertically) ,
                horizontalAlignment = Alignment.Start) {
                // A null name or description shows as empty text rather than being skipped, so
                // both text slots and their 8dp gap stay in place.
                ModusText(filterOption.displayName ?: "", style = ModusTheme.typography.h5, color = ModusTheme.colors.onSurface)
                ModusText(filterOption.description ?: "", style = ModusTheme.typography.body1, color = ModusTheme.colors.onSurface)

            }
            Icon(
                painter = painterResource(SharedRes.images.chevron_right),
                contentDescription = "FilterChip Arrow Icon",
                modifier = Modifier.size(24.dp),
                tint = ModusTheme.colors.onSurface
            )
        }
        // Called inside the condition, so a hidden option adds no divider either.
        Divider()
    }
}
