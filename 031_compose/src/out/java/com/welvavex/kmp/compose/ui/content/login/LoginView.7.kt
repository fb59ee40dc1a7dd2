/*
 * Builds parts of the login screen: a themed colour set for text fields, one sign-on button per
 * single sign-on provider in the UI state, and a settings button pinned to a corner. Clicks go out
 * only through the callbacks passed in, and test tags come from the LocalLoginViewTestTag
 * composition local.
 */
package com.welvavex.kmp.compose.ui.content.login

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
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Reads ModusTheme colours, so it can only run during composition; any colour not set here keeps
 * its TextFieldDefaults value.
 */
@Composable
private fun TextFieldColors() = TextFieldDefaults.textFieldColors(
    textColor = ModusTheme.colors.onSurface,
    backgroundColor = ModusTheme.colors.surfaceContainerLowest,
    cursorColor = ModusTheme.colors.onSurface,
    focusedIndicatorColor = ModusTheme.colors.primary,
    unfocusedIndicatorColor = ModusTheme.colors.onSurfaceVariant,
    errorLabelColor = ModusTheme.colors.error,
)

@Composable
fun ssoSignInView(uiStateValue: LoginUIState, onLoginEvent: (LoginEvent) -> Unit) {
    // A null ssoModelData draws no buttons, and the buttons follow the list order.
    uiStateValue.ssoModelData?.forEach {
        // Adding idpID gives each provider its own tag, so two entries with the same idpID would
        // share a tag.
        val ssoTestTag = LocalLoginViewTestTag.current.ssoSignInButton + it.idpID // Test Tag for UI Automation
        with(it) {
            // The click sends the provider's idpID rather than its display name, which comes from
            // ssoProviderName on the with receiver.
            LoginViewTextButton( // single sign-on provider
                onClick = { onLoginEvent(LoginEvent.SubmitUserSSO(it.idpID)) }, // SSO Config sign-in
                buttonText = ssoProviderName,
                testTag = ssoTestTag,
            )
        }
    }
}

@Composable
fun BoxScope.SettingsButton(
    onNavigate: (String) -> Unit,
) {
    // As a BoxScope extension this can only be called inside a Box; it aligns itself to that Box's
    // bottom-end corner.
    Box(modifier = Modifier.padding(end = 40.dp, bottom = 20.dp).align(Alignment.BottomEnd)) {
        // The click hands the fixed route "/settings" to onNavigate, and the caller decides how to
        // navigate.
        ModusFloatingActionButton(
            text = text(SharedRes.strings.settings),
            modifier = Modifier.kmpTestTag(tag = LocalLoginViewTestTag.current.settingsButton),
            imageVector = Icons.Default.Settings,
            buttonSize = ButtonSize.DEFAULT,
            fabStyle = FloatingActionButtonStyle.TERTIARY,
            onClick = { onNavigate("/settings") },
        )
    }
}
