/*
 * Provides the building blocks of settings pages. Every card except the section header goes
 * through one private frame: a bordered row with a title and a dimmed description on the left and
 * a caller-supplied control on the right. The public cards differ only in that control: a switch,
 * a button, a red button or a dropdown. The cards hold no settings values, only the dropdown's
 * open flag, and report changes through their callbacks.
 */
package com.almefen.flow.ui.features.setting.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almefen.flow.ui.foundation.components.custom.GradientSwitch
import com.almefen.flow.ui.foundation.theme.AppTheme

/** The frame every settings card shares: title and description on the left, a control on the right. */
@Composable
private fun SettingsCard(
    title: String,
    description: String,
    titleColor: androidx.compose.ui.graphics.Color = AppTheme.colorScheme.onSurface,
    control: @Composable RowScope.() -> Unit,
) {
    // The border is applied before the padding, so the 16 dp padding sits inside the rounded
    // border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, AppTheme.colorScheme.onSurface.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 gives the text all the space the control does not need, so long descriptions
        // wrap instead of pushing the control off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                color = titleColor,
            )
            Text(
                text = description,
                modifier = Modifier.padding(top = 4.dp),
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
                color = AppTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            )
        }
        // Called in RowScope, so a control may use row modifiers such as weight or align.
        control()
    }
}

/**
 * A plain heading for a group of cards, with no border or control.
 */
@Composable
fun SettingsSectionHeader(title: String, subtitle: String) {
    Column(modifier = Modifier.padding(vertical = 8.dp)) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
            color = AppTheme.colorScheme.onSurface,
        )
        Text(text = subtitle, style = MaterialTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurface.copy(alpha = 0.5f))
    }
}

@Composable
fun SettingsToggleCard(title: String, description: String, isChecked: Boolean, onToggleChange: (Boolean) -> Unit) {
    // The callback goes straight to the switch, so whatever value the switch reports reaches the
    // caller unchanged.
    SettingsCard(title, description) {
        GradientSwitch(checked = isChecked, onCheckedChange = onToggleChange)
    }
}

@Composable
fun SettingsActionCard(title: String, description: String, actionButtonText: String, onActionClick: () -> Unit) {
    SettingsCard(title, description) {
        OutlinedButton(onClick = onActionClick) { Text(actionButtonText) }
    }
}

/** A red card for actions that cannot be undone, such as cancelling or deleting. */
@Composable
fun SettingsDangerCard(title: String, description: String, buttonText: String, onClick: () -> Unit = {}) {
    // Only the title and the button text turn red, and the default onClick does nothing.
    SettingsCard(title, description, titleColor = AppTheme.colorScheme.error) {
        OutlinedButton(onClick = onClick) { Text(buttonText, color = AppTheme.colorScheme.error) }
    }
}

@Composable
fun <T> SettingsDropdownCard(
    title: String,
    description: String,
    options: List<T>,
    selectedOption: T,
    onOptionSelected: (T) -> Unit,
    optionLabel: (T) -> String,
) {
    // Whether the menu is open is local to the card. The chosen value is not: the button shows
    // selectedOption from the caller, so it changes only after the caller updates it.
    var expanded by remember { mutableStateOf(false) }
    SettingsCard(title, description) {
        // The Box anchors the menu to the button it opens from.
        Box {
            OutlinedButton(onClick = { expanded = true }) { Text(optionLabel(selectedOption)) }
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // Choosing an option closes the menu before reporting the option, and an empty
                // options list opens an empty menu.
                options.forEach { option ->
                    DropdownMenuItem(
                        text = { Text(optionLabel(option)) },
                        onClick = {
                            expanded = false
                            onOptionSelected(option)
                        },
                    )
                }
            }
        }
    }
}
