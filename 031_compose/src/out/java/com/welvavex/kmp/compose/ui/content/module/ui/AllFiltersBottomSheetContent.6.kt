/*
 * Renders one tappable filter category entry from a FilterCategoryGroup, showing its display name
 * and current description beside an arrow icon. The caller supplies the click handler, and the
 * composable keeps no state of its own.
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
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

// One filter category row: its title, its current description,
// an arrow icon and a divider below it.
@Composable
private fun FilterCategoryItem(
    categoryGroup: FilterCategoryGroup,
    onClick: () -> Unit
) {
    // Clickable is applied after padding, so the 16dp side insets fall outside the touch area.
    // heightIn keeps the row at least 72dp tall even when the text is short. The test tag includes
    // the display name, so two groups with the same name would share a tag.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp)
            .heightIn(min = 72.dp)
            .clickable(onClick = onClick)
            .kmpTestTag("AllFilter_Category_${categoryGroup.displayName}"),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width left after the 24dp icon, so long text
        // wraps instead of pushing the icon out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start,
        ) {
            ModusText(
                categoryGroup.displayName,
                ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface,
            )
            ModusText(
                categoryGroup.currentDescription,
                ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface
            )
        }

        Icon(
            painter = painterResource(SharedRes.images.chevron_right),
            contentDescription = "Filter Category Arrow Icon",
            modifier = Modifier.size(24.dp),
            tint = ModusTheme.colors.onSurface
        )
    }

    // Divider is emitted as a sibling after the Row, so where it appears depends on the parent
    // layout that calls this.
    Divider()
}
