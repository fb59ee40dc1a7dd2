/*
 * Builds parts of a Compose login screen: a wrapper that centres the regular login form, a top bar
 * with a back button and a title, a full-width button, and helpers that run snackbar and scroll
 * work on a caller's coroutine scope. Each helper launches its work and returns at once. The
 * caller owns the scaffold, scroll and remember-me state, and the launched coroutines change that
 * state later.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Passes every argument unchanged to LoginFormRegularView. The only layout added here is a Column
 * that centres the form horizontally.
 */
@Composable
internal fun LoginFormView(
    username: TFTextFieldState,
    password: TFTextFieldState,
    keyboardController: SoftwareKeyboardController?,
    rememberMe: MutableState<Boolean>,
    onLoginTapped: () -> Unit,
    onSignUpTapped: () -> Unit,
    onForgotPasswordTapped: () -> Unit,
    loginNeededForLibraryAccess: Boolean
) {

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        LoginFormRegularView(
            username,
            password,
            keyboardController,
            rememberMe,
            onLoginTapped,
            onSignUpTapped,
            onForgotPasswordTapped,
            loginNeededForLibraryAccess
        )
    }
}


@Composable
private fun LoginViewTopBar(title: String, testTag: String) {
    // The padding comes before the shadow in the modifier chain, so the 1 dp shadow is drawn
    // inside the 8 dp horizontal insets. The content description is the same fixed text whatever
    // the title is.
    TopAppBar(
        backgroundColor = Color.White,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(start = 8.dp, end = 8.dp)
            .shadow(elevation = 1.dp)
            .semantics { contentDescription = "LoginViewTopBar" },
        elevation = 2.dp
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back button always gets the same fixed tag. The testTag parameter is used only
            // on the title text.
            BackButton(testTag = "BackButtonTestTag")
            Text(
                text = title,
                color = ModusColors.Neutrals.N800,
                fontSize = 18.sp,
                fontFamily = SourceSansProSemiBold,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Start,
                lineHeight = 24.sp,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .semantics {
                        kmpTestTag(testTag)
                    })
        }
    }
}

/**
 * When showPrompt is true, any visible snackbar is dismissed first. Otherwise the new message
 * would wait in the host's queue behind it. An Indefinite snackbar keeps its coroutine suspended
 * until something dismisses it. When showPrompt is false, the helper only dismisses.
 */
private fun showPrompt(
    showPrompt: Boolean,
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    message: String
) {
    if (showPrompt) {
        scope.launch {
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            scaffoldState.snackbarHostState.showSnackbar(message, duration = SnackbarDuration.Indefinite)
        }
    } else {
        scope.launch {
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        }
    }
}

@Composable
private fun dismissErrorPrompt(scaffoldState: ScaffoldState, scope: CoroutineScope) {
    // Dismissal happens in a launched coroutine. If no snackbar is showing, the safe call makes it
    // do nothing.
    scope.launch {
        scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
    }
}

/**
 * The scroll runs only when the field is focused, and the target is in pixels. For example, a
 * value of 300 animates the content to 300 px from the top.
 */
private fun autoScrollInputViews(
    isFocused: Boolean,
    scope: CoroutineScope,
    scrollState: ScrollState,
    scrollToValue: Int
) {
    if (isFocused) {
        scope.launch {
            scrollState.animateScrollTo(scrollToValue)
        }
    }
}

/**
 * Scrolls back to the top, which is offset 0.
 */
private fun resetScrollPosition(scope: CoroutineScope, scrollState: ScrollState) {
    scope.launch {
        scrollState.animateScrollTo(0)
    }
}

@Composable
private fun LoginViewTextButton(
    onClick: () -> Unit,
    buttonText: String,
    testTag: String,
    modifier: Modifier = Modifier
) {
    // The height stays between 48 and 52 dp. The test tag is added after the size modifiers, onto
    // whatever modifier the caller passed in.
    ModusButton(
        buttonText,
        modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp, max = 52.dp)
            .kmpTestTag(testTag),
        null,
        onClick = onClick
    )
}
