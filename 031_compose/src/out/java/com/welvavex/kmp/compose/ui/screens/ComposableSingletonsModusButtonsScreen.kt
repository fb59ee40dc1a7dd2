/*
 * Builds a demonstration screen that lays out a set of Modus buttons, floating action buttons,
 * stacked buttons, action buttons, radio buttons and checkboxes in one themed column. The screen
 * and a helper image are kept as lambdas in an object, so each lambda is created once and reused.
 * buttonsScreenContent holds remembered flags for dark theme, enabled state, image visibility and
 * a greeting. The two switches in the first row write the dark theme and enabled flags, and every
 * Modus control below reads both. Each Modus control's click flips the visibility flag, and the
 * column ends with an animated slot that shows androidImage while that flag is true.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.getPlatform
import com.welvavex.kmp.compose.modus.ActionButtonType
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.CheckboxSize
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusActionButton
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.ModusStackedButton
import com.welvavex.kmp.compose.modus.ModusTriStateCheckbox
import com.welvavex.kmp.compose.modus.RadioButtonSize
import com.welvavex.kmp.compose.modus.StackedButtonStyle
import com.welvavex.kmp.compose.theme.ColorPallet
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.painterResource

/**
 * Internal single singletons of composables.
 */
internal object ComposableSingletonsModusButtonsScreen {
    /**
     * Content for the AnimatedVisibility at the bottom of the screen. Its receiver type matches
     * the content parameter of AnimatedVisibility, so it can be passed directly without a wrapping
     * lambda. The painter comes from the shared moko image resources, and the null content
     * description marks the image as decorative for accessibility services. Because it is a val of
     * an object, the same lambda instance is used on every recomposition.
     */
    internal val androidImage: @Composable AnimatedVisibilityScope.() -> Unit = {
        Image(
            painter = painterResource(SharedRes.images.android),
            contentDescription = null,
        )
    }

    /**
     * Root content of the screen. darkThemeEnabled is remembered outside ModusTheme because the
     * theme call itself reads it. When the second switch flips the flag, the theme is recomposed
     * with the new value, and the same value is also handed to each control below. The remembered
     * delegates keep their values across recompositions. If this content leaves the composition,
     * every flag starts again from its initial value.
     */
    internal val buttonsScreenContent: @Composable () -> Unit = {
        var darkThemeEnabled by remember { mutableStateOf(false) }
        ModusTheme(darkThemeEnabled = darkThemeEnabled, colorPallet = ColorPallet.MODUS) {
            // Read during composition of the theme content. Its name is interpolated into the
            // greeting text that the Modus button and floating action button clicks write.
            val platform = getPlatform()
            // Starts as a fixed greeting. The first click on any Modus button or floating action
            // button replaces it with "Hey, " followed by the platform name. Later clicks write
            // the same expression again.
            var greetingText by remember { mutableStateOf("Hey, World!") }
            // Drives the AnimatedVisibility at the end of the column and starts false. Every Modus
            // control negates it, so all of them share one toggle. For example, tapping a pill
            // button shows the image, and then tapping a checkbox hides it again.
            var showImage by remember { mutableStateOf(false) }
            // One enabled flag that is passed to every Modus control on the screen. It starts true
            // and is flipped by the first switch, so switching it off passes enabled = false to
            // all of them in the same recomposition.
            var enabled by remember { mutableStateOf(true) }
            // Modifier order matters here. background comes before padding, so the 20 dp bottom
            // padding strip is painted with the color scheme's background as well. If padding came
            // first, that strip would be left unpainted. fillMaxWidth comes first so the painted
            // area spans the full width.
            Column(
                modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.background).padding(bottom = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                //region Global Test tool row
                ModusButtonsScreen.ContainerRow {
                    // Switch passes the requested new state to its callback. This handler ignores
                    // that argument and negates the current value instead. The result is the same,
                    // because the switch always asks for the opposite of checked.
                    Switch(checked = enabled, onCheckedChange = { enabled = !enabled })
                    // Flipping this flag recomposes ModusTheme and every Modus control, because
                    // each of them receives darkThemeEnabled as an explicit parameter.
                    Switch(
                        checked = darkThemeEnabled,
                        onCheckedChange = { darkThemeEnabled = !darkThemeEnabled },
                    )
                }
                //endregion

                //region Pill Row
                ModusButtonsScreen.ContainerRow {
                    // Among the ModusButton calls, only this pill button and the first standard
                    // button pass a trailing icon as well as a leading one; the others pass null.
                    // The click first writes the greeting and then negates showImage. Both writes
                    // happen inside the same click handler, before the next recomposition reads
                    // them.
                    ModusButton(
                        label = "Pill, X-Small, Primary",
                        size = ButtonSize.X_SMALL,
                        type = ButtonType.PILL,
                        style = ButtonStyle.PRIMARY,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = Icons.Default.Add,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                    // SECONDARY style at SMALL size with only a leading icon. The first pill row
                    // moves through the X_SMALL, SMALL and LARGE sizes, so the sizes can be
                    // compared inside the same ContainerRow.
                    ModusButton(
                        label = "Pill, Small, Secondary",
                        size = ButtonSize.SMALL,
                        type = ButtonType.PILL,
                        style = ButtonStyle.SECONDARY,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = null,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                    // LARGE size with TERTIARY style and only a leading icon. Its onClick is the
                    // same as on the other pill buttons, so tapping any of them has the same
                    // effect on greetingText and showImage.
                    ModusButton(
                        label = "Pill, Large, Primary",
                        size = ButtonSize.LARGE,
                        type = ButtonType.PILL,
                        style = ButtonStyle.TERTIARY,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = null,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                    // OUTLINE_PRIMARY style at SMALL size. Apart from style and label, its
                    // arguments match those of the secondary pill button.
                    ModusButton(
                        label = "Pill, Small, Outline Primary",
                        size = ButtonSize.SMALL,
                        type = ButtonType.PILL,
                        style = ButtonStyle.OUTLINE_PRIMARY,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = null,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                    // OUTLINE_SECONDARY style. Only style and label differ from the previous call.
                    ModusButton(
                        label = "Pill, Small, Outline Secondary",
                        size = ButtonSize.SMALL,
                        type = ButtonType.PILL,
                        style = ButtonStyle.OUTLINE_SECONDARY,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = null,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                }
                //endregion

                //region Pill Row
                ModusButtonsScreen.ContainerRow {
                    // The second pill row holds the TEXT_ONLY and ERROR styles at SMALL size. A
                    // leading icon is still passed to the text-only style, so whether it is drawn
                    // is decided inside ModusButton.
                    ModusButton(
                        label = "Pill, Small, Text Only",
                        size = ButtonSize.SMALL,
                        type = ButtonType.PILL,
                        style = ButtonStyle.TEXT_ONLY,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = null,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                    // ERROR style pill. Its click runs the same greeting write and image toggle as
                    // every other button, with no separate error action.
                    ModusButton(
                        label = "Pill, Small, Error",
                        size = ButtonSize.SMALL,
                        type = ButtonType.PILL,
                        style = ButtonStyle.ERROR,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = null,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                }
                //endregion

                //region Standard, Row
                ModusButtonsScreen.ContainerRow {
                    // The standard rows repeat the pill styles with ButtonType.STANDARD, all at
                    // SMALL size. Compared with the small pill buttons, only the type differs.
                    // Like the first pill button, this one also takes Add as a trailing icon.
                    ModusButton(
                        label = "Standard, Small, Primary",
                        size = ButtonSize.SMALL,
                        type = ButtonType.STANDARD,
                        style = ButtonStyle.PRIMARY,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = Icons.Default.Add,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                    // SECONDARY style on the standard type, with no trailing icon.
                    ModusButton(
                        label = "Standard, Small, Secondary",
                        size = ButtonSize.SMALL,
                        type = ButtonType.STANDARD,
                        style = ButtonStyle.SECONDARY,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = null,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                    // TERTIARY style at SMALL size, to compare with the LARGE tertiary pill above.
                    ModusButton(
                        label = "Standard, Small, Tertiary",
                        size = ButtonSize.SMALL,
                        type = ButtonType.STANDARD,
                        style = ButtonStyle.TERTIARY,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = null,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                    // OUTLINE_PRIMARY on the standard type. Only the type differs from the
                    // matching pill button.
                    ModusButton(
                        label = "Standard, Small, Outline Primary",
                        size = ButtonSize.SMALL,
                        type = ButtonType.STANDARD,
                        style = ButtonStyle.OUTLINE_PRIMARY,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = null,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                    // OUTLINE_SECONDARY on the standard type, the fifth style in this row.
                    ModusButton(
                        label = "Standard, Small, Outline Secondary",
                        size = ButtonSize.SMALL,
                        type = ButtonType.STANDARD,
                        style = ButtonStyle.OUTLINE_SECONDARY,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = null,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                }
                //endregion

                //region Standard text buttons Row
                ModusButtonsScreen.ContainerRow {
                    // TEXT_ONLY on the standard type. As in the pill section, it is grouped with
                    // ERROR in a separate row.
                    ModusButton(
                        label = "Standard, Small, Text Only",
                        size = ButtonSize.SMALL,
                        type = ButtonType.STANDARD,
                        style = ButtonStyle.TEXT_ONLY,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = null,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                    // ERROR on the standard type. Its click has the same effect as on all the
                    // other buttons.
                    ModusButton(
                        label = "Standard, Small, Error",
                        size = ButtonSize.SMALL,
                        type = ButtonType.STANDARD,
                        style = ButtonStyle.ERROR,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = null,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                }
                //endregion

                //region Floating action buttons Row
                ModusButtonsScreen.ContainerRow {
                    // Floating action buttons take a contentDescription instead of a visible
                    // label. They use their own FloatingActionButtonStyle enum but share
                    // ButtonSize with ModusButton. This DEFAULT-size button is the only floating
                    // button here that gets a trailing icon.
                    ModusFloatingActionButton(
                        contentDescription = "Default, Primary",
                        size = ButtonSize.DEFAULT,
                        style = FloatingActionButtonStyle.PRIMARY,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = Icons.Default.Add,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                    // LARGE size with SECONDARY style and no trailing icon. Like the ModusButton
                    // clicks, its click also writes greetingText. The stacked, action, radio and
                    // checkbox controls below only toggle showImage.
                    ModusFloatingActionButton(
                        contentDescription = "Large, Secondary",
                        size = ButtonSize.LARGE,
                        style = FloatingActionButtonStyle.SECONDARY,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = null,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                    // LARGE size with TERTIARY floating style. Apart from style and description,
                    // it matches the previous call.
                    ModusFloatingActionButton(
                        contentDescription = "Large, Teritiary",
                        size = ButtonSize.LARGE,
                        style = FloatingActionButtonStyle.TERTIARY,
                        leadIconVector = Icons.Default.Search,
                        trailingIconVector = null,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { greetingText = "Hey, ${platform.name}"; showImage = !showImage },
                    )
                }
                //endregion

                //region Stacked button Row
                ModusButtonsScreen.ContainerRow {
                    // A stacked button takes a single iconVector and a label. All five here use
                    // the same icon and label and differ only in StackedButtonStyle. Their click
                    // toggles showImage and leaves greetingText as it is.
                    ModusStackedButton(
                        label = "Search",
                        iconVector = Icons.Default.Search,
                        style = StackedButtonStyle.PRIMARY,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                    // SECONDARY stacked style, with the same click effect as the primary one.
                    ModusStackedButton(
                        label = "Search",
                        iconVector = Icons.Default.Search,
                        style = StackedButtonStyle.SECONDARY,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                    // TEXT_ONLY stacked style. The icon is still supplied, so how it is shown is
                    // decided inside ModusStackedButton.
                    ModusStackedButton(
                        label = "Search",
                        iconVector = Icons.Default.Search,
                        style = StackedButtonStyle.TEXT_ONLY,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                    // OUTLINE stacked style.
                    ModusStackedButton(
                        label = "Search",
                        iconVector = Icons.Default.Search,
                        style = StackedButtonStyle.OUTLINE,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                    // ERROR stacked style, the last one in this row.
                    ModusStackedButton(
                        label = "Search",
                        iconVector = Icons.Default.Search,
                        style = StackedButtonStyle.ERROR,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                }
                //endregion

                //region Action button Row
                ModusButtonsScreen.ContainerRow {
                    // Action buttons carry only an icon, so contentDescription is their only text.
                    // Their size comes from ActionButtonType rather than ButtonSize. Each click
                    // toggles showImage.
                    ModusActionButton(
                        iconVector = Icons.Default.Add,
                        type = ActionButtonType.SMALL,
                        contentDescription = "Small",
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                    // SMALL_EXPANDED type with the same Add icon and description as the SMALL
                    // button, so only the type changes between the two.
                    ModusActionButton(
                        iconVector = Icons.Default.Add,
                        type = ActionButtonType.SMALL_EXPANDED,
                        contentDescription = "Small",
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                    // DEFAULT type with the Search icon.
                    ModusActionButton(
                        iconVector = Icons.Default.Search,
                        type = ActionButtonType.DEFAULT,
                        contentDescription = "Default",
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                    // LARGE type with the MoreVert icon, the largest action button in the row.
                    ModusActionButton(
                        iconVector = Icons.Default.MoreVert,
                        type = ActionButtonType.LARGE,
                        contentDescription = "Large",
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                }
                //endregion

                //region Radio Row
                ModusButtonsScreen.ContainerRow {
                    // Radio buttons receive selected as a literal rather than as state. Tapping
                    // one therefore never changes which button is shown as selected; the click
                    // only toggles showImage. The row pairs the DEFAULT and LARGE sizes with a
                    // label that is present or null and with selected set to false or true.
                    ModusRadioButton(
                        label = "Default",
                        size = RadioButtonSize.DEFAULT,
                        selected = false,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                    // A null label gives the unlabeled form, here shown already selected.
                    ModusRadioButton(
                        label = null,
                        size = RadioButtonSize.DEFAULT,
                        selected = true,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                    // Labeled DEFAULT radio that is not selected.
                    ModusRadioButton(
                        label = "Radio Button",
                        size = RadioButtonSize.DEFAULT,
                        selected = false,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                    // Labeled DEFAULT radio that is selected. Only selected differs from the
                    // previous call.
                    ModusRadioButton(
                        label = "Radio Button",
                        size = RadioButtonSize.DEFAULT,
                        selected = true,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                    // LARGE size without a label, not selected.
                    ModusRadioButton(
                        label = null,
                        size = RadioButtonSize.LARGE,
                        selected = false,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                    // LARGE size without a label, selected.
                    ModusRadioButton(
                        label = null,
                        size = RadioButtonSize.LARGE,
                        selected = true,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                    // LARGE size with a label, not selected.
                    ModusRadioButton(
                        label = "Radio Button",
                        size = RadioButtonSize.LARGE,
                        selected = false,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                    // LARGE size with a label, selected. This is the last radio in the row.
                    ModusRadioButton(
                        label = "Radio Button",
                        size = RadioButtonSize.LARGE,
                        selected = true,
                        enabled = enabled,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                }
                //endregion

                //region Checkbox Row
                ModusButtonsScreen.ContainerRow {
                    // Checkboxes also get checked as a literal, so onCheckedChange does not change
                    // what is shown. The handler ignores its new-value argument and toggles
                    // showImage. The eight boxes cover both DEFAULT and LARGE sizes, each with and
                    // without a label, and each unchecked and checked.
                    ModusCheckbox(
                        label = null,
                        checked = false,
                        enabled = enabled,
                        size = CheckboxSize.DEFAULT,
                        darkThemeEnabled = darkThemeEnabled,
                        onCheckedChange = { showImage = !showImage },
                    )
                    // Unlabeled DEFAULT box, checked.
                    ModusCheckbox(
                        label = null,
                        checked = true,
                        enabled = enabled,
                        size = CheckboxSize.DEFAULT,
                        darkThemeEnabled = darkThemeEnabled,
                        onCheckedChange = { showImage = !showImage },
                    )
                    // Labeled DEFAULT box, unchecked.
                    ModusCheckbox(
                        label = "Checkbox",
                        checked = false,
                        enabled = enabled,
                        size = CheckboxSize.DEFAULT,
                        darkThemeEnabled = darkThemeEnabled,
                        onCheckedChange = { showImage = !showImage },
                    )
                    // Labeled DEFAULT box, checked.
                    ModusCheckbox(
                        label = "Checkbox",
                        checked = true,
                        enabled = enabled,
                        size = CheckboxSize.DEFAULT,
                        darkThemeEnabled = darkThemeEnabled,
                        onCheckedChange = { showImage = !showImage },
                    )
                    // Unlabeled LARGE box, unchecked. The LARGE group repeats the DEFAULT group's
                    // four combinations.
                    ModusCheckbox(
                        label = null,
                        checked = false,
                        enabled = enabled,
                        size = CheckboxSize.LARGE,
                        darkThemeEnabled = darkThemeEnabled,
                        onCheckedChange = { showImage = !showImage },
                    )
                    // Unlabeled LARGE box, checked.
                    ModusCheckbox(
                        label = null,
                        checked = true,
                        enabled = enabled,
                        size = CheckboxSize.LARGE,
                        darkThemeEnabled = darkThemeEnabled,
                        onCheckedChange = { showImage = !showImage },
                    )
                    // Labeled LARGE box, unchecked.
                    ModusCheckbox(
                        label = "Checkbox",
                        checked = false,
                        enabled = enabled,
                        size = CheckboxSize.LARGE,
                        darkThemeEnabled = darkThemeEnabled,
                        onCheckedChange = { showImage = !showImage },
                    )
                    // Labeled LARGE box, checked.
                    ModusCheckbox(
                        label = "Checkbox",
                        checked = true,
                        enabled = enabled,
                        size = CheckboxSize.LARGE,
                        darkThemeEnabled = darkThemeEnabled,
                        onCheckedChange = { showImage = !showImage },
                    )
                    // Tri-state checkbox fixed at ToggleableState.Indeterminate, a state the
                    // boolean checkboxes above cannot show. It takes onClick rather than
                    // onCheckedChange, and its click toggles showImage like the others. It is the
                    // last control before the animated image slot.
                    ModusTriStateCheckbox(
                        label = "Tristate - Intermediate",
                        enabled = enabled,
                        state = ToggleableState.Indeterminate,
                        size = CheckboxSize.LARGE,
                        darkThemeEnabled = darkThemeEnabled,
                        onClick = { showImage = !showImage },
                    )
                }
                //endregion
                AnimatedVisibility(visible = showImage, content = androidImage)
            }
        }
    }
}
