package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.kmp.compose.theme.ModusTheme

// Builds the sub-list: an optional title row, one entry per sub-item keyed by its id,
// and a trailing item.
private fun LazyListScope.settingsSubItems(
    subItems: List<SettingsSubItem>,
    showTitleInTopAppBar: Boolean,
    title: String
) {
    // Skip the in-list title when the top app bar already shows it, so it doesn't appear twice.
    if (!showTitleInTopAppBar) {
        item { SettingsSubViewItem(title = title) }
    }

    // Keys must be unique within subItems, since a lazy list rejects duplicate keys. Keying by id
    // keeps each row's state with its item when the list changes.
    items(
        items = subItems,
        key = { it.id }
    ) { item ->
        // Render the sub-item content
        settingsSubItemContent(item)
    }

    // Keeps the last sub-item clear of the system navigation bar, with 16dp more space below it.
    item {
        Spacer(modifier = Modifier
            .padding(bottom = 16.dp)
            .navigationBarsPadding())
    }
}

@Composable
private fun SettingsSubViewItem(title: String) {
    // Fixed 62dp height with bottom alignment sits the title 8dp above the row's bottom edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(62.dp)
            .padding(start = 16.dp, end = 4.dp, top = 0.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        Text(
            text = title,
            style = ModusTheme.typography.h3,
            color = ModusTheme.colors.onSurface
        )
    }
}

/**
 * Closes the permission info dialog.
 */
private fun hidePermissionMoreInfo(showPermissionMoreInfoDialog: MutableState<Boolean>, permissionId: String) {
    showPermissionMoreInfoDialog.value = false
}
