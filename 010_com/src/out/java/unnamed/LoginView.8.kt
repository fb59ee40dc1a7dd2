package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.login.LocalLoginViewTestTag
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Text field colours taken from the Modus theme.
@Composable
private fun TextFieldColors(): TextFieldColors =
    TextFieldDefaults.textFieldColors(
        textColor = ModusTheme.colors.onSurface,
        backgroundColor = ModusTheme.colors.surfaceContainerLowest,
        errorLabelColor = ModusTheme.colors.error,
        focusedIndicatorColor = ModusTheme.colors.primary,
        unfocusedIndicatorColor = ModusTheme.colors.onSurfaceVariant,
        cursorColor = ModusTheme.colors.onSurface,
    )

// One sign-in button per configured single sign-on provider.
@Composable
fun ssoSignInView(
    uiStateValue: LoginUIState,
    onLoginEvent: (LoginEvent) -> Unit
) {
    // A null ssoModelData or an empty list renders no buttons. Otherwise buttons follow list
    // order.
    uiStateValue.ssoModelData?.forEach {
        // The test tag appends the provider's idpID, so each button gets a distinct tag only while
        // idpIDs are unique. The click sends that same idpID.
        LoginViewTextButton(
            onClick = { onLoginEvent(LoginEvent.SubmitUserSSO(it.idpID)) },
            buttonText = it.ssoProviderName,
            testTag = LocalLoginViewTestTag.current.ssoSignInButton + it.idpID
        )
    }
}

// Floating button in the bottom-end corner that opens the settings screen.
@Composable
fun BoxScope.SettingsButton(onNavigate: (String) -> Unit) {
    // align comes from the caller's BoxScope, so this must sit inside a Box. The padding keeps the
    // button 20dp above the bottom and 40dp in from the end.
    Box(
        modifier = Modifier.padding(bottom = 20.dp, end = 40.dp).align(Alignment.BottomEnd)
    ) {
        // onNavigate always receives the route "/settings".
        ModusFloatingActionButton(
            modifier = Modifier.kmpTestTag(LocalLoginViewTestTag.current.settingsButton),
            text = text(SharedRes.strings.settings),
            size = ButtonSize.DEFAULT,
            style = FloatingActionButtonStyle.TERTIARY,
            icon = Icons.Default.Settings,
            onClick = { onNavigate("/settings") }
        )
    }
}
