/*
 * Provides the login screen's callbacks: scroll-driven fade and slide effects for the background
 * images, and handlers for the organisation field and the sign-in action that update text state,
 * show the organisation history, auto-scroll, and send LoginEvents from coroutines on the given
 * scope. The height stored by backgroundImageSizeChanged becomes autoScrollMaxValue, which
 * canvasFadeLayer and the organisation focus auto-scroll read later. An empty input sends a prompt
 * event instead of a submit event.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.StringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This part holds the callbacks and helpers for the login screen's background images,
// the organisation and username/password inputs, and their submit and sign-in actions.
// Used here, declared in other parts:
//   fun autoScrollInputViews(isFocused: Boolean, scope: CoroutineScope, scrollState: ScrollState, scrollToValue: Int)
//   fun resetScrollPosition(scope: CoroutineScope, scrollState: ScrollState)

// The measured background height is the limit for auto scrolling.
private fun backgroundImageSizeChanged(uiStateValue: LoginUIState, layoutCoordinates: LayoutCoordinates) {
    uiStateValue.autoScrollMaxValue = layoutCoordinates.size.height
}

private fun backgroundImageFadeLayer(scrollState: ScrollState, layer: GraphicsLayerScope) {
    // Alpha falls to zero at half of maxValue: with maxValue 400, a scroll of 100 gives 0.5 and a
    // scroll of 200 gives 0. The image moves down by the full scroll distance.
    layer.alpha = 1f - scrollState.value.toFloat() / scrollState.maxValue * 2f
    layer.translationY = 1f * scrollState.value
}

private fun leftImageLayer(scrollState: ScrollState, layer: GraphicsLayerScope) {
    // This and rightImageLayer move the two images apart by half the scroll each: a scroll of 100
    // moves them -50 and +50.
    layer.translationX = -0.5f * scrollState.value
}

private fun rightImageLayer(scrollState: ScrollState, layer: GraphicsLayerScope) {
    layer.translationX = 0.5f * scrollState.value
}

/**
 * Integer division truncates, so 301 gives 150. rightImageSlideOffset does the same.
 */
private fun leftImageSlideOffset(it: Int): Int = it / 2

private fun rightImageSlideOffset(it: Int): Int = it / 2

private fun lowerImageLayer(scrollState: ScrollState, layer: GraphicsLayerScope) {
    // Moves down at half the scroll speed, so a scroll of 100 moves it 50.
    layer.translationY = 0.5f * scrollState.value
}

private fun canvasFadeLayer(scrollState: ScrollState, uiStateValue: LoginUIState, layer: GraphicsLayerScope) {
    // Fades five times faster, relative to the measured background height: with autoScrollMaxValue
    // 1000, a scroll of 100 gives 0.5 and a scroll of 200 gives 0.
    layer.alpha = 1f - scrollState.value.toFloat() / uiStateValue.autoScrollMaxValue * 5f
}

// An empty organisation name shows the validation prompt, otherwise the organisation is submitted.
private fun organizationViewOnOrganizationSubmitAction(
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (LoginEvent) -> Unit,
    orgValidationError: StringResource,
    orgName: String
) {
    // Only a zero-length name fails here; a name of spaces alone is submitted.
    if (orgName.isEmpty()) {
        scope.launch {
            onLoginEvent(LoginEvent.ShowPrompt(true, text(orgValidationError), true))
        }
    } else {
        // The scroll reset is started before SubmitOrg is launched.
        resetScrollPosition(scope, scrollState)
        scope.launch {
            onLoginEvent(LoginEvent.SubmitOrg)
        }
    }
}

private fun onOrganizationValueChanged(
    uiStateValue: LoginUIState,
    scope: CoroutineScope,
    organisationText: MutableState<String>,
    onLoginEvent: (LoginEvent) -> Unit,
    orgName: String
) {
    // The text is set before either coroutine starts, and the store handler gets the MutableState
    // itself, so it reads the newest value.
    organisationText.value = orgName

    // The prompt handler is launched only while a prompt is showing.
    if (uiStateValue.showPrompt) {
        scope.launch {
            onValueChangedPrompt(onLoginEvent)
        }
    }

    scope.launch {
        onValueChangingStore(onLoginEvent, organisationText)
    }
}

private fun onOrganizationFocusChanged(
    scope: CoroutineScope,
    scrollState: ScrollState,
    uiStateValue: LoginUIState,
    isOrgNameHistoryShown: MutableState<Boolean>,
    isFocused: Boolean
) {
    // Once shown, the history stays shown when the field loses focus.
    if (!isOrgNameHistoryShown.value) {
        isOrgNameHistoryShown.value = isFocused
    }

    autoScrollInputViews(isFocused, scope, scrollState, uiStateValue.autoScrollMaxValue)
}

private fun onOrganizationValueChanging(
    scope: CoroutineScope,
    isOrgNameHistoryShown: MutableState<Boolean>,
    organisationText: MutableState<String>,
    onLoginEvent: (LoginEvent) -> Unit,
    orgName: String
) {
    // Typing always turns the history on. It stays on, because nothing here sets it back to false.
    if (!isOrgNameHistoryShown.value) {
        isOrgNameHistoryShown.value = true
    }

    organisationText.value = orgName

    scope.launch {
        onValueChangingStore(onLoginEvent, organisationText)
    }
}

private fun onOrganizationImeActionDone(
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    organisationText: MutableState<String>,
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (LoginEvent) -> Unit,
    orgValidationError: StringResource
) {
    // Focus is cleared and the keyboard hidden even when validation then fails. The controller may
    // be null, and then only focus is cleared.
    focusManager.clearFocus()
    keyboardController?.hide()

    organizationViewOnOrganizationSubmitAction(
        scope,
        scrollState,
        onLoginEvent,
        orgValidationError,
        organisationText.value
    )
}

// An empty username or password shows the credentials error, otherwise the credentials are submitted.
private fun userSignInViewOnSignInAction(
    scope: CoroutineScope,
    onLoginEvent: (LoginEvent) -> Unit,
    credentialsValidationError: StringResource,
    username: String,
    password: String
) {
    // Each check and its events run in one coroutine, so the events are sent in order: the error
    // flag, then the prompt; or the cleared flag, the credentials, then SubmitUser.
    scope.launch {
        if (username.isEmpty()) {
            onLoginEvent(LoginEvent.ShowCredentialsError(true))
            onLoginEvent(LoginEvent.ShowPrompt(true, text(credentialsValidationError), true))
        } else if (password.isEmpty()) {
            onLoginEvent(LoginEvent.ShowCredentialsError(true))
            onLoginEvent(LoginEvent.ShowPrompt(true, text(credentialsValidationError), true))
        } else {
            onLoginEvent(LoginEvent.ShowCredentialsError(false))
            // The credentials are sent before SubmitUser, so the submit acts on these values.
            onLoginEvent(LoginEvent.UpdateUsernamePasswordEvent(username, password))
            onLoginEvent(LoginEvent.SubmitUser)
        }
    }
}
