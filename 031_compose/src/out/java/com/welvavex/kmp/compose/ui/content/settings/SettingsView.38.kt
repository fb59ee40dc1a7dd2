/*
 * Holds two pieces of settings UI logic: the body of a theme picker and the store-button handler
 * of an install confirmation dialog. Both report back only by writing to MutableState objects the
 * caller passes in, so any composable reading that state recomposes with the new value.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.tmm.redirectToTMMStore

// One selectable row per theme; tapping the row or its radio button selects that theme.
@Composable
private fun ThemeDialogContent(
    themes: Array<Theme>,
    selectedOption: MutableState<Theme>
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Rows are drawn in array order, and an empty array draws an empty column.
        themes.forEach { theme ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { selectedOption.value = theme },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The selection is recomputed from the shared state on every recomposition, so
                // only rows equal to the current value show as selected.
                RadioButton(
                    selected = (selectedOption.value == theme),
                    onClick = { selectedOption.value = theme }
                )
                // This when is used as a value with no else branch, so adding a Theme case needs a
                // new branch and string here.
                val themeText = when (theme) {
                    Theme.Light -> {
                        text(SharedRes.strings.settings_dev_appearance_light)
                    }

                    Theme.System -> {
                        text(SharedRes.strings.settings_dev_appearance_system)
                    }

                    Theme.Dark -> {
                        text(SharedRes.strings.settings_dev_appearance_dark)
                    }
                }
                Text(
                    text = themeText,
                    style = ModusTheme.typography.h5
                )
            }
        }
    }
}

// Closes the install confirmation dialog, remembers the store visit and opens the TMM store.
internal fun tmmInstallationConfirmationDialogOnStore(
    showDialogState: MutableState<Boolean>,
    navigatedToAppStore: MutableState<Boolean>,
    it: String
) {
    // Both flags are written before the redirect, so they are already set even if
    // redirectToTMMStore throws.
    showDialogState.value = false
    navigatedToAppStore.value = true
    redirectToTMMStore()
}
