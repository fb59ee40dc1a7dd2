/*
 * Builds a demo screen that shows many Modus controls in a column of rows: buttons, stacked
 * buttons, action buttons, radio buttons, checkboxes and a tri-state checkbox.
 * ModusButtonsScreenRoot creates the dark-theme flag, applies ModusTheme with it and hands the
 * flag to ModusButtonsScreenContent. The content creates the other shared states (greeting text,
 * show-image flag, enabled flag) and passes the same instances to every row. Each control reads
 * the enabled and dark-theme flags when it is composed, and its click writes to showImage. The
 * last element animates an image in or out from that flag.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.Platform
import com.welvavex.kmp.compose.getPlatform
import com.welvavex.kmp.compose.modus.ActionButtonType
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.CheckboxSize
import com.welvavex.kmp.compose.modus.ModusActionButton
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.ModusStackedButton
import com.welvavex.kmp.compose.modus.ModusTriStateCheckbox
import com.welvavex.kmp.compose.modus.RadioButtonSize
import com.welvavex.kmp.compose.modus.StackedButtonStyle
import com.welvavex.kmp.compose.theme.ColorPallet
import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * A plain, non-composable function, so the button click lambdas can call it directly. Both writes
 * go to MutableState objects, so any composable that reads them recomposes. The toggle reads the
 * current flag before writing its negation, so each click flips it: hidden, then shown, then
 * hidden again. The greeting starts as "Hey, World!" and becomes "Hey, " plus the platform name on
 * the first click; later clicks write the same text again.
 */
private fun greetAndToggleImage(
    platform: Platform,
    greetingText: MutableState<String>,
    showImage: MutableState<Boolean>
) {
    // Greet the platform by name and flip the image visibility
    setGreeting(greetingText, "Hey, ${platform.name}")
    setImageShown(showImage, !isImageShown(showImage))
}

/**
 * Five standard small buttons that differ only in style; all share one click handler that both
 * greets and toggles the image. Being a RowScope extension, it can only be called inside a
 * Row-like lambda, such as the ContainerRow blocks in ModusButtonsScreenContent.
 */
@Composable
private fun RowScope.ModusButtonRow(
    platform: Platform,
    enabled: MutableState<Boolean>,
    darkThemeEnabled: MutableState<Boolean>,
    greetingText: MutableState<String>,
    showImage: MutableState<Boolean>
) {
    // Only this primary button has a right icon; the other four pass null. The enabled and
    // dark-theme values are read at composition, so flipping either shared state recomposes every
    // button in the row.
    ModusButton(
        text = "Standard, Small, Primary",
        leftIcon = Icons.Default.Search,
        rightIcon = Icons.Default.Add,
        size = ButtonSize.SMALL,
        type = ButtonType.STANDARD,
        style = ButtonStyle.PRIMARY,
        enabled = isEnabled(enabled),
        darkTheme = isDarkThemeEnabled(darkThemeEnabled)
    ) {
        // All five buttons send the same three states into greetAndToggleImage, so any one of them
        // changes the greeting and image shared with every other row.
        greetAndToggleImage(platform, greetingText, showImage)
    }

    ModusButton(
        text = "Standard, Small, Secondary",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        size = ButtonSize.SMALL,
        type = ButtonType.STANDARD,
        style = ButtonStyle.SECONDARY,
        enabled = isEnabled(enabled),
        darkTheme = isDarkThemeEnabled(darkThemeEnabled)
    ) {
        greetAndToggleImage(platform, greetingText, showImage)
    }

    ModusButton(
        text = "Standard, Small, Tertiary",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        size = ButtonSize.SMALL,
        type = ButtonType.STANDARD,
        style = ButtonStyle.TERTIARY,
        enabled = isEnabled(enabled),
        darkTheme = isDarkThemeEnabled(darkThemeEnabled)
    ) {
        greetAndToggleImage(platform, greetingText, showImage)
    }

    ModusButton(
        text = "Standard, Small, Outline Primary",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        size = ButtonSize.SMALL,
        type = ButtonType.STANDARD,
        style = ButtonStyle.OUTLINE_PRIMARY,
        enabled = isEnabled(enabled),
        darkTheme = isDarkThemeEnabled(darkThemeEnabled)
    ) {
        greetAndToggleImage(platform, greetingText, showImage)
    }

    ModusButton(
        text = "Standard, Small, Outline Secondary",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        size = ButtonSize.SMALL,
        type = ButtonType.STANDARD,
        style = ButtonStyle.OUTLINE_SECONDARY,
        enabled = isEnabled(enabled),
        darkTheme = isDarkThemeEnabled(darkThemeEnabled)
    ) {
        greetAndToggleImage(platform, greetingText, showImage)
    }

}

// Row contents of the modus buttons screen: stacked and action buttons that
// toggle the image flag on click.
@Composable
private fun RowScope.StackedButtonsRow(
    enabledState: MutableState<Boolean>,
    darkThemeEnabledState: MutableState<Boolean>,
    withImageState: MutableState<Boolean>
) {
    // Five stacked buttons that differ only in style. Their onClick flips withImageState directly
    // instead of calling greetAndToggleImage, so this row never changes the greeting text.
    ModusStackedButton(
        text = "Search",
        icon = Icons.Default.Search,
        style = StackedButtonStyle.PRIMARY,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value }
    )

    ModusStackedButton(
        text = "Search",
        icon = Icons.Default.Search,
        style = StackedButtonStyle.SECONDARY,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value }
    )

    ModusStackedButton(
        text = "Search",
        icon = Icons.Default.Search,
        style = StackedButtonStyle.TEXT_ONLY,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value }
    )

    ModusStackedButton(
        text = "Search",
        icon = Icons.Default.Search,
        style = StackedButtonStyle.OUTLINE,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value }
    )

    ModusStackedButton(
        text = "Search",
        icon = Icons.Default.Search,
        style = StackedButtonStyle.ERROR,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value }
    )
}

/**
 * Four action buttons: SMALL and SMALL_EXPANDED both use the "Small" label and the Add icon,
 * DEFAULT uses Search and LARGE uses MoreVert. As in the stacked row, each click only flips the
 * image flag.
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
        text = "Small",
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value },
        leftIcon = Icons.Default.Add
    )

    ModusActionButton(
        type = ActionButtonType.SMALL_EXPANDED,
        text = "Small",
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value },
        leftIcon = Icons.Default.Add
    )

    ModusActionButton(
        type = ActionButtonType.DEFAULT,
        text = "Default",
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value },
        leftIcon = Icons.Default.Search
    )

    ModusActionButton(
        type = ActionButtonType.LARGE,
        text = "Large",
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = { withImageState.value = !withImageState.value },
        leftIcon = Icons.Default.MoreVert
    )
}

// Radio button row content for the modus buttons screen; every button toggles the show-image state.
@Composable
private fun RowScope.RadioButtonRowContent(
    enabled: MutableState<Boolean>,
    darkThemeEnabled: MutableState<Boolean>,
    showImage: MutableState<Boolean>
) {
    // The selected value is a constant, so a click never moves the filled dot; its only effect is
    // flipping showImage. The remember block creates each click lambda once per call site and
    // keeps it across recompositions. It captures the showImage instance seen on the first
    // composition, so a different state object passed in later would not be used.
    ModusRadioButton(
        size = RadioButtonSize.DEFAULT,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = "Default",
        selected = false,
        onClick = remember { { showImage.value = !showImage.value } }
    )

    // The default-size set covers four cases: labelled and unselected, unlabelled and selected,
    // and a "Radio Button" label both unselected and selected.
    ModusRadioButton(
        size = RadioButtonSize.DEFAULT,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = null,
        selected = true,
        onClick = remember { { showImage.value = !showImage.value } }
    )

    ModusRadioButton(
        size = RadioButtonSize.DEFAULT,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = "Radio Button",
        selected = false,
        onClick = remember { { showImage.value = !showImage.value } }
    )

    ModusRadioButton(
        size = RadioButtonSize.DEFAULT,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = "Radio Button",
        selected = true,
        onClick = remember { { showImage.value = !showImage.value } }
    )

    // The large set has two unlabelled buttons (unselected, then selected) followed by two
    // labelled ones in the same order.
    ModusRadioButton(
        size = RadioButtonSize.LARGE,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = null,
        selected = false,
        onClick = remember { { showImage.value = !showImage.value } }
    )

    ModusRadioButton(
        size = RadioButtonSize.LARGE,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = null,
        selected = true,
        onClick = remember { { showImage.value = !showImage.value } }
    )

    ModusRadioButton(
        size = RadioButtonSize.LARGE,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = "Radio Button",
        selected = false,
        onClick = remember { { showImage.value = !showImage.value } }
    )

    ModusRadioButton(
        size = RadioButtonSize.LARGE,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = "Radio Button",
        selected = true,
        onClick = remember { { showImage.value = !showImage.value } }
    )
}

private fun onShowImageChanged1(showImage: MutableState<Boolean>, newValue: Boolean) {
    showImage.value = !showImage.value
}

private fun onShowImageChanged2(showImage: MutableState<Boolean>, newValue: Boolean) {
    showImage.value = !showImage.value
}

private fun onShowImageChanged3(showImage: MutableState<Boolean>, newValue: Boolean) {
    showImage.value = !showImage.value
}

private fun onShowImageChanged4(showImage: MutableState<Boolean>, newValue: Boolean) {
    showImage.value = !showImage.value
}

private fun onShowImageChanged5(showImage: MutableState<Boolean>, newValue: Boolean) {
    showImage.value = !showImage.value
}

private fun onShowImageChanged6(showImage: MutableState<Boolean>, newValue: Boolean) {
    showImage.value = !showImage.value
}

private fun onShowImageChanged7(showImage: MutableState<Boolean>, newValue: Boolean) {
    showImage.value = !showImage.value
}

private fun onShowImageChanged8(showImage: MutableState<Boolean>, newValue: Boolean) {
    showImage.value = !showImage.value
}

// Draws a row of checkbox variants, each wired to a shared show-image state.
@Composable
private fun RowScope.CheckboxRow(
    enabled: MutableState<Boolean>,
    darkThemeEnabled: MutableState<Boolean>,
    showImage: MutableState<Boolean>,
) {
    // The checked values are fixed, so a checkbox looks the same after a click. Unlike the other
    // rows, the callback does not flip showImage. It assigns the boolean the checkbox passes, so
    // the result depends on that value rather than on the current image state.
    ModusCheckbox(
        size = CheckboxSize.DEFAULT,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = null,
        checked = false,
        onCheckedChange = { showImage.value = it },
    )
    // The default-size set covers unlabelled and labelled boxes, each unchecked and checked; the
    // large set below repeats these four cases.
    ModusCheckbox(
        size = CheckboxSize.DEFAULT,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = null,
        checked = true,
        onCheckedChange = { showImage.value = it },
    )
    ModusCheckbox(
        size = CheckboxSize.DEFAULT,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = "Checkbox",
        checked = false,
        onCheckedChange = { showImage.value = it },
    )
    ModusCheckbox(
        size = CheckboxSize.DEFAULT,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = "Checkbox",
        checked = true,
        onCheckedChange = { showImage.value = it },
    )
    ModusCheckbox(
        size = CheckboxSize.LARGE,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = null,
        checked = false,
        onCheckedChange = { showImage.value = it },
    )
    ModusCheckbox(
        size = CheckboxSize.LARGE,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = null,
        checked = true,
        onCheckedChange = { showImage.value = it },
    )
    ModusCheckbox(
        size = CheckboxSize.LARGE,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = "Checkbox",
        checked = false,
        onCheckedChange = { showImage.value = it },
    )
    ModusCheckbox(
        size = CheckboxSize.LARGE,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = "Checkbox",
        checked = true,
        onCheckedChange = { showImage.value = it },
    )

    // The tri-state box stays Indeterminate. Its onClick receives no value, so, like the buttons,
    // it flips showImage.
    ModusTriStateCheckbox(
        size = CheckboxSize.LARGE,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        text = "Tristate - Intermediate",
        state = ToggleableState.Indeterminate,
        onClick = {
            showImage.value = !showImage.value
        },
    )
}

/*
 * Lambda singletons for the Modus buttons screen. They build the themed content and the row
 * layouts; the rows are the row composables of this file and of ModusButtonsScreen.kt, and the
 * image shown under them is lambda1676397412.
 */
@Composable
private fun ModusButtonsScreenContent(darkThemeEnabled: MutableState<Boolean>) {
    // getPlatform runs again on every recomposition of this content, because it is not remembered;
    // only the rows that build greetings receive it.
    val platform = getPlatform()
    // These remembered states live here so that every row reads and writes the same instances and
    // keeps them across recompositions. The greeting starts as "Hey, World!", the image starts
    // hidden and all controls start enabled.
    val greetingText = remember { mutableStateOf("Hey, World!") }
    val showImage = remember { mutableStateOf(false) }
    val enabled = remember { mutableStateOf(true) }
    // Background is applied before padding, so the 20dp bottom padding is also painted with the
    // theme background and follows the dark-theme flag. Children are centred horizontally, and
    // their order in this block is their order from top to bottom on screen.
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(MaterialTheme.colorScheme.background).padding(bottom = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Each row function is a RowScope extension, so it must be called inside a lambda whose
        // receiver is a RowScope; each ContainerRow block provides that receiver.
        ModusButtonsScreen.ContainerRow {
            // The first row receives only the enabled and dark-theme states, which every later row
            // reads.
            switchRow(enabled, darkThemeEnabled)
        }
        ModusButtonsScreen.ContainerRow {
            // This row and the next four receive the platform and greeting state along with the
            // shared flags.
            ModusButtonRow(platform, enabled, darkThemeEnabled, greetingText, showImage)
        }
        ModusButtonsScreen.ContainerRow {
            pillButtonsRow(platform, enabled, darkThemeEnabled, greetingText, showImage)
        }
        ModusButtonsScreen.ContainerRow {
            textOnlyAndErrorButtonsRow(platform, enabled, darkThemeEnabled, greetingText, showImage)
        }
        ModusButtonsScreen.ContainerRow {
            StandardSmallButtonsRow(platform, enabled, darkThemeEnabled, greetingText, showImage)
        }
        ModusButtonsScreen.ContainerRow {
            FloatingActionButtonsRow(platform, enabled, darkThemeEnabled, greetingText, showImage)
        }
        ModusButtonsScreen.ContainerRow {
            // The last four rows receive no platform or greeting, so they can only change the
            // image flag.
            StackedButtonsRow(enabled, darkThemeEnabled, showImage)
        }
        ModusButtonsScreen.ContainerRow {
            ActionButtonsRow(enabled, darkThemeEnabled, showImage)
        }
        ModusButtonsScreen.ContainerRow {
            RadioButtonRowContent(enabled, darkThemeEnabled, showImage)
        }
        ModusButtonsScreen.ContainerRow {
            CheckboxRow(enabled, darkThemeEnabled, showImage)
        }
        // The visible flag is read again on each recomposition, so any row that writes showImage
        // animates the image in or out. Because it comes after all the rows, the image appears at
        // the bottom of the column.
        AnimatedVisibility(
            visible = isImageShown(showImage), content = lambda1676397412
        )
    }
}

/**
 * Entry composable for the screen. The dark-theme state is created here, above ModusTheme, because
 * the theme call itself needs the flag. The same instance goes to the content, so a dark-theme
 * change made inside the content recomposes this function, which then calls ModusTheme with the
 * new value.
 */
@Composable
internal fun ModusButtonsScreenRoot() {
    val darkThemeEnabled = remember { mutableStateOf(false) }
    // The flag is read at the point ModusTheme is called, so this call is repeated whenever the
    // dark-theme state changes; the colour palette is always ColorPallet.MODUS.
    ModusTheme(isDarkThemeEnabled(darkThemeEnabled),ColorPallet.MODUS){
        ModusButtonsScreenContent(darkThemeEnabled)
    }

}
