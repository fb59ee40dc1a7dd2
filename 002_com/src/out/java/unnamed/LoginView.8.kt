/*
 * Builds login screen pieces with Compose: an account picker and a row of single sign-on buttons,
 * plus a text-field colour set drawn from the theme. In the picker, one boolean state object is
 * shared by a button that toggles it and a drop-down that closes it on selection, and sizes follow
 * the width measured by BoxWithConstraints. The sign-on list is driven entirely by the passed
 * LoginUIState, and clicks go out through the onLoginEvent callback.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDropDownMenu
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.kmp.compose.ui.content.login.localLoginViewTestTag
import kotlin.math.roundToInt

@Composable
fun UserAccountSelectView() {
    // Keeps its "Select Account" placeholder until a drop-down item is chosen, then holds that
    // item's text.
    var selectedAccount by remember { mutableStateOf("Select Account") }
    // Held as a MutableState object, not a delegate, so the same instance can be handed to
    // GenericDropDownMenu and both sides read and write one open/closed flag.
    val showAccountListDropdown = remember { mutableStateOf(false) }
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
    ) {
        val boxWidth = maxWidth // Available width drives the element sizes
        Column(
            modifier = Modifier.padding(top = 48.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            OneMobileLogoView()
            OutlinedButton(
                onClick = { showAccountListDropdown.value = !showAccountListDropdown.value },
                modifier = Modifier
                    .width(boxWidth) // Fixed width based on boxWidth
                    .kmpTestTag("accountListSpinnerButton"),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = ModusTheme.colors.onSurface,
                    backgroundColor = Color.Transparent,
                )
            ) {

            }
            // Picking an item first sets the shared flag to false, closing the menu, then stores
            // the choice; the button can still reopen it by toggling.
            GenericDropDownMenu(
                menuItemString = "",
                dropDownItemList = listOf(
                    "Account 1",
                    "Account 2",
                    "Account 3",
                    "Account 4",
                    "Account 5"
                ),
                dropDownExpandedItem = { selectedData ->
                    showAccountListDropdown.value = false
                    selectedAccount = selectedData
                },
                showAccountListDropdown,
                modifier = Modifier
                    .width(boxWidth)
                    .kmpTestTag("accountListDropDown"),
            )
            // Add spacing below the account selector
            val bottomPadding = (boxWidth.value.roundToInt() / 2.5).dp
            // Modifier.size applies the value to both width and height, so with a 360dp box the
            // spacer is 360 / 2.5 = 144dp square.
            Spacer(modifier = Modifier.size(bottomPadding))
        }
    }
}

/**
 * Text colour, background, error label, focus indicators and cursor all come from
 * ModusTheme.colors, so the fields follow the active theme.
 */
@Composable
private fun TextFieldColors(): TextFieldColors = TextFieldDefaults.textFieldColors(
    textColor = ModusTheme.colors.onSurface,
    backgroundColor = ModusTheme.colors.surfaceContainerLowest,
    errorLabelColor = ModusTheme.colors.error,
    focusedIndicatorColor = ModusTheme.colors.primary,
    unfocusedIndicatorColor = ModusTheme.colors.onSurfaceVariant,
    cursorColor = ModusTheme.colors.onSurface
)

@Composable
fun ssoSignInView(
    uiStateValue: LoginUIState,
    onLoginEvent: (LoginEvent) -> Unit
) {
    // A null ssoModelData renders no buttons. Each provider's idpID goes into its SubmitUserSSO
    // event and is appended to the shared ssoSignInButton tag, giving every button its own test
    // tag.
    uiStateValue.ssoModelData?.forEach { it ->
        LoginViewTextButton(
            onClick = { onLoginEvent.invoke(LoginEvent.SubmitUserSSO(it.idpID)) },
            buttonText = it.ssoProviderName,
            testTag = localLoginViewTestTag.current.ssoSignInButton.plus(it.idpID)
        )
    }
}
