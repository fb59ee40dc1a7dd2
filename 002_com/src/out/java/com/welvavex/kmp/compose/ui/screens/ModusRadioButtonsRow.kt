/*
 * Renders eight fixed ModusRadioButton samples as row content. The class implements a composable
 * RowScope extension function type, so an instance can be passed wherever row content is expected.
 * Every button reads the enabled and dark-theme flags from shared MutableState objects during
 * composition, so a change made elsewhere redraws all of them. Each click writes back to the
 * shared showImage state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.RadioButtonSize

// Row of radio button samples; every button toggles showImage when clicked.
internal class ModusRadioButtonsRow(private val enabled: MutableState<Boolean>,
                                    private val darkThemeEnabled: MutableState<Boolean>,
                                    private val showImage: MutableState<Boolean>) : @Composable RowScope.() -> Unit {
    /**
     * The rowScope receiver is never used; the buttons are emitted straight into whatever row
     * invokes this.
     */
    @Composable
    override fun invoke(
        rowScope: RowScope,
    ) {
        // Only the last two large buttons use this value; the default-size buttons repeat the same
        // text as a literal.
        val label = "Radio Button"
        // Selection is a constant for each button, so a click never changes which one appears
        // selected. It only flips showImage: for example, false becomes true, and a second click
        // restores false.
        ModusRadioButton(
            size = RadioButtonSize.DEFAULT,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value,
            label = ("Default"),
            selected = false,
            onClick = { showImage.value = !showImage.value })
        ModusRadioButton(
            size = RadioButtonSize.DEFAULT,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value,
            label = null,
            selected = true,
            onClick = { showImage.value = !showImage.value })
        ModusRadioButton(
            size = RadioButtonSize.DEFAULT,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value,
            label = ("Radio Button"),
            selected = false,
            onClick = { showImage.value = !showImage.value })
        ModusRadioButton(
            size = RadioButtonSize.DEFAULT,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value,
            label = ("Radio Button"),
            selected = true,
            onClick = { showImage.value = !showImage.value })
        // The large buttons go unlabelled first, then labelled, with each pair unselected and then
        // selected.
        ModusRadioButton(
            size = RadioButtonSize.LARGE,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value, label = null, selected = false,
            onClick = { showImage.value = !showImage.value })
        ModusRadioButton(
            size = RadioButtonSize.LARGE,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value, label = null, selected = true,
            onClick = { showImage.value = !showImage.value })
        ModusRadioButton(
            size = RadioButtonSize.LARGE,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value, label = label, selected = false,
            onClick = { showImage.value = !showImage.value })
        ModusRadioButton(
            size = RadioButtonSize.LARGE,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value, label = label, selected = true,
            onClick = { showImage.value = !showImage.value })
    }

}
