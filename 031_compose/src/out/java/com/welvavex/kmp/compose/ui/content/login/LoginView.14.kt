/*
 * Builds parts of a login screen with Compose: a handler that stores typed text in a caller-owned
 * `MutableState` and then reports it, a themed placeholder, a clear button, and an
 * account-selection column. In the account column, one `MutableState<Boolean>` is shared by the
 * outlined button, which toggles it, and by `GenericDropDownMenu`, which receives it as
 * `showDropDown`. Choosing an item closes the menu and writes the choice into a second
 * caller-owned state. Colors and text styles come from `ModusTheme`.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDropDownMenu
import kotlin.math.roundToInt

/**
 * Strings passed to `kmpTestTag` so the spinner button and the dropdown can be located by these
 * tags.
 */
private const val ACCOUNT_LIST_SPINNER_LABEL: String = "accountListSpinnerButton"
private const val ACCOUNT_LIST_DROP_DOWN_LABEL: String = "accountListDropDown"

/**
 * Writes the state before calling the callback, so the callback receives the value now held in
 * `typingText`, which equals `newValue`.
 */
private fun handleLoginTextFieldValueChange(
    typingText: MutableState<String>,
    onValueChanging: (newValue: String) -> Unit,
    newValue: String
) {
    typingText.value = newValue
    onValueChanging(typingText.value)
}

@Composable
private fun LoginTextFieldPlaceholder(placeholderText: String) {
    Text(
        text = placeholderText,
        style = ModusTheme.typography.body2,
        color = ModusTheme.colors.onSurfaceContainerLowest
    )
}

// Shown only while there is text; clears it and reports the empty value.
@Composable
private fun LoginTextFieldClearButton(
    typingText: MutableState<String>,
    onValueChanged: (inputText: String) -> Unit
) {
    // With empty text, nothing is emitted here, so the button disappears as soon as a click clears
    // the state.
    if (typingText.value.isNotEmpty()) {
        IconButton(
            onClick = {
                typingText.value = ""
                onValueChanged(typingText.value)
            },
            colors = IconButtonDefaults.iconButtonColors(
                contentColor = ModusTheme.colors.onSurfaceContainerLowest,
            )
        ) {
            Icon(
                modifier = Modifier,
                imageVector = Icons.Filled.Close,
                contentDescription = "Clear text"
            )
        }
    }
}

/**
 * The `BoxWithConstraintsScope` receiver supplies `maxWidth`, which sets the width of the button
 * and the menu and the size of the trailing spacer.
 */
@Composable
private fun BoxWithConstraintsScope.UserAccountSelectViewContent(
    showAccountListDropdown: MutableState<Boolean>,
    selectedAccount: MutableState<String>
) {
    Column (
        modifier = Modifier
            .padding(top = 48.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        OneMobileLogoView()
        // The click flips the same state the menu reads, so a second click closes an open menu.
        OutlinedButton(modifier = Modifier
            .width(maxWidth)
            .kmpTestTag(ACCOUNT_LIST_SPINNER_LABEL),
            onClick = { showAccountListDropdown.value = !showAccountListDropdown.value },
            colors = ButtonDefaults.outlinedButtonColors(
                backgroundColor = Color.Transparent,
                contentColor = ModusTheme.colors.onSurface
            )
        ) {
            Text(
                text = "Account List",
                style = ModusTheme.typography.body2,
                color = ModusTheme.colors.onSurface,
            )
        }

        // A fixed list of labels, rebuilt on each recomposition. The chosen label string is what
        // gets stored in `selectedAccount`.
        val dropDownItems = listOf("Account 1",
            "Account 2",
            "Account 3",
            "Account 4",
            "Account 5"
        )

        // The menu is closed before the selection is stored. Both writes go to caller-owned
        // states.
        GenericDropDownMenu(modifier = Modifier
            .width(maxWidth)
            .kmpTestTag(ACCOUNT_LIST_DROP_DOWN_LABEL),
            hint = "",
            dropDownItems = dropDownItems,
            onDropDownItemClick = { selectedValue ->
                showAccountListDropdown.value = false
                selectedAccount.value = selectedValue
            },
            showDropDown = showAccountListDropdown,
        )

        // The width is rounded to a whole number and then divided by 2.5. For example, `maxWidth`
        // 360.4dp rounds to 360, giving 144.0, which becomes a 144dp square spacer below the menu.
        val padding42 = (maxWidth.value.roundToInt() / 2.5).toFloat()
        Spacer(modifier = Modifier.size(Dp(padding42)))
    }
}
