package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RowDimensions
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun SettingsListSubItem(item: SettingsSubItem) {
    val baseModifier = Modifier
        .kmpTestTag("settingsListSubItem")
        .fillMaxWidth()
        .heightIn(min = RowDimensions.settingsListItemHeight)
    val modifier = when (item) {
        is SettingsTextSubItem -> {
            val enabled = item.enabled
            if (item.onClick == null) {
                baseModifier
            } else {
                // Keyed on the item so the click lambda keeps the same identity across
                // recompositions until the item changes, and the clickable modifier is not rebuilt
                // each time.
                val handleOnClick = remember<() -> Unit>(item) { { item.onClick?.invoke() } }
                baseModifier.clickable(enabled = enabled, onClick = handleOnClick)
            }
        }
        else -> baseModifier
    }
    Surface(modifier) {
        Row {
            // Sub-items of any other type render an empty row.
            when (item) {
                is SettingsTextSubItem -> SettingsTextSubItem(item)
            }
        }
    }
}

@Composable
internal fun RowScope.SettingsTextSubItem(item: SettingsTextSubItem) {
    // Weight takes the remaining width, pushing the chevron to the row's end.
    Column(modifier = Modifier.weight(1f)) {
        ProvideTextStyle(ModusTheme.typography.body1) { Text(text = item.title) }
        // The spacer is skipped when there is no subtitle, so a title-only row has no trailing
        // gap.
        if (item.subtitle != null) {
            Spacer(Modifier.height(RowDimensions.settingsListItemDescriptionSpacing))
            ProvideTextStyle(ModusTheme.typography.body2) { Text(text = item.subtitle) }
        }
    }
    // Same condition that makes the row clickable, so the chevron appears only on rows that react
    // to a tap.
    if (item.onClick != null && item.enabled) {
        Icon(painterResource(SharedRes.images.chevron_right), contentDescription = null, modifier = Modifier.size(RowDimensions.settingsListItemIconHeight))
    }
}
