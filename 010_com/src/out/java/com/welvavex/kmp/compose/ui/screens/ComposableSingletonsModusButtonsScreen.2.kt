package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.modus.ActionButtonType
import com.welvavex.kmp.compose.modus.ModusActionButton
import com.welvavex.kmp.compose.modus.ModusStackedButton
import com.welvavex.kmp.compose.modus.StackedButtonStyle

// Row contents of the modus buttons screen: stacked and action buttons that
// toggle the image flag on click.
@Composable
private fun RowScope.StackedButtonsRow(
    enabledState: MutableState<Boolean>,
    darkThemeEnabledState: MutableState<Boolean>,
    withImageState: MutableState<Boolean>
) {
    // Reading .value during composition subscribes each button to enabledState and
    // darkThemeEnabledState, so toggling either one recomposes the whole row. This row only ever
    // writes withImageState.
    ModusStackedButton(
        text = "Search",
        leadingIcon = Icons.Default.Search,
        style = StackedButtonStyle.PRIMARY,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value }
    )

    // Text, icon, state and click handler match the first button, so only the style differs
    // between the five buttons.
    ModusStackedButton(
        text = "Search",
        leadingIcon = Icons.Default.Search,
        style = StackedButtonStyle.SECONDARY,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value }
    )

    ModusStackedButton(
        text = "Search",
        leadingIcon = Icons.Default.Search,
        style = StackedButtonStyle.TEXT_ONLY,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value }
    )

    ModusStackedButton(
        text = "Search",
        leadingIcon = Icons.Default.Search,
        style = StackedButtonStyle.OUTLINE,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value }
    )

    ModusStackedButton(
        text = "Search",
        leadingIcon = Icons.Default.Search,
        style = StackedButtonStyle.ERROR,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value }
    )
}

/**
 * Takes the same three states as StackedButtonsRow. enabledState and darkThemeEnabledState are
 * never written here, so only the caller controls them.
 */
@Composable
private fun RowScope.ActionButtonsRow(
    enabledState: MutableState<Boolean>,
    darkThemeEnabledState: MutableState<Boolean>,
    withImageState: MutableState<Boolean>
) {
    // Icon-only action buttons in several sizes
    ModusActionButton(
        type = ActionButtonType.SMALL,
        contentDescription = "Small",
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value },
        icon = Icons.Default.Add
    )

    // Every handler inverts withImageState, so two clicks on any buttons leave it unchanged, no
    // matter which buttons were clicked.
    ModusActionButton(
        type = ActionButtonType.SMALL_EXPANDED,
        contentDescription = "Small",
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value },
        icon = Icons.Default.Add
    )

    ModusActionButton(
        type = ActionButtonType.DEFAULT,
        contentDescription = "Default",
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value },
        icon = Icons.Default.Search
    )

    // The row places buttons in call order, so keeping LARGE last keeps the sizes ascending.
    ModusActionButton(
        type = ActionButtonType.LARGE,
        contentDescription = "Large",
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value },
        icon = Icons.Default.MoreVert
    )
}
