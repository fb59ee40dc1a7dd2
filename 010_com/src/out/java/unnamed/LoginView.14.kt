/*
 * Helpers for the organisation step of a login screen, plus a full-size arc canvas and the rows of
 * an organisation-name history dropdown. The focus, typing, changed and item-click handlers share
 * two MutableStates: the organisation text and a flag that shows the history dropdown. Focus and
 * typing can only switch that flag on, and picking an item switches it off. Each handler writes
 * the new text to state before it forwards LoginEvents from coroutines launched on the given
 * scope.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusIcons
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.StringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Fills the available space with a Canvas and hands all drawing to rectangeArcCanvasDraw.
 */
@Composable
private fun AnimatedVisibilityScope.rectangeArcCanvasContent(canvasColor: Color) {
    // The draw block is only rebuilt when the canvas colour changes
    val onDraw = remember<DrawScope.() -> Unit>(canvasColor) {
        {
            // Inside this lambda, `this` is the Canvas's DrawScope receiver, not the composable's
            // scope.
            rectangeArcCanvasDraw(canvasColor = canvasColor, drawScope = this)
        }
    }
    Canvas(
        modifier = Modifier.fillMaxSize(),
        onDraw = onDraw,
    )
}

/**
 * The history flag only moves from false to isFocused, so it latches. With the flag false, focus
 * true sets it to true, and a later blur leaves it true; only onOrganisationItemClick clears it.
 */
private fun organisationOnFocusChanged(
    isFocused: Boolean,
    scope: CoroutineScope,
    scrollState: ScrollState,
    uiState: LoginUIState,
    isOrgNameHistoryShownState: MutableState<Boolean>,
) {
    var isOrgNameHistoryShown by isOrgNameHistoryShownState
    if (!isOrgNameHistoryShown) {
        isOrgNameHistoryShown = isFocused
    }

    autoScrollInputViews(
        isFocused = isFocused,
        scope = scope,
        scrollState = scrollState,
        scrollToValue = uiState.autoScrollMaxValue,
    )
}

/**
 * Builds the committed-value callback. Storing the text first means the sync coroutine reads the
 * new value. The prompt coroutine runs only while the snackbar prompt is showing, and each
 * coroutine is launched separately.
 */
private fun organisationOnValueChanged(
    uiState: LoginUIState,
    scope: CoroutineScope,
    organisationTextState: MutableState<String>,
    onLoginEvent: (LoginEvent) -> Unit,
): (String) -> Unit = { text ->
    var organisationText by organisationTextState
    organisationText = text
    if (uiState.snackbarState.showPrompt) {
        scope.launch { onValueChangedPrompt(onLoginEvent) }
    }
    scope.launch {
        onValueChangedSync(
            onLoginEvent = onLoginEvent,
            text = organisationText,
        )
    }
}

/**
 * Builds the per-keystroke callback, which forces the history dropdown visible on every change and
 * then stores the text and syncs it.
 */
private fun organisationOnValueChanging(
    scope: CoroutineScope,
    isOrgNameHistoryShownState: MutableState<Boolean>,
    organisationTextState: MutableState<String>,
    onLoginEvent: (LoginEvent) -> Unit,
): (String) -> Unit = {
    var isOrgNameHistoryShown by isOrgNameHistoryShownState
    var organisationText by organisationTextState
    if (!isOrgNameHistoryShown) {
        isOrgNameHistoryShown = true
    }
    organisationText = it
    scope.launch {
        onValueChangingSync(
            onLoginEvent = onLoginEvent,
            text = organisationText,
        )
    }
}

/**
 * Only an exactly empty name is rejected with a ShowPrompt carrying the validation text. A name of
 * " " is not empty, so it resets scrolling and sends SubmitOrg.
 */
private fun onOrganizationSubmitAction(
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (LoginEvent) -> Unit,
    orgValidationError: StringResource,
    orgName: String,
) {
    if (orgName.isEmpty()) {
        scope.launch {
            onLoginEvent(
                LoginEvent.ShowPrompt(
                    true,
                    orgValidationError.text(),
                    true,
                ),
            )
        }
    } else {
        resetScrollPosition(scope = scope, scrollState = scrollState)
        scope.launch { onLoginEvent(LoginEvent.SubmitOrg) }
    }
}

/**
 * The test tag embeds the name, so each dropdown row can be targeted on its own.
 */
@Composable
private fun organisationDropdownItem(orgName: String) {
    ModusText(
        text = orgName,
        style = ModusTheme.typography.body1,
        modifier = Modifier.kmpTestTag("Org Dropdown Item - $orgName"),
        color = ModusTheme.colors.onSurface,
    )
}

/**
 * The click goes through the IconButton's onClick, which emits RemoveOrgNameEvent for this row's
 * name. The icon's own clickable is disabled.
 */
@Composable
private fun organisationRemoveButton(onLoginEvent: (LoginEvent) -> Unit, orgName: String) {
    IconButton(
        onClick = {
            onLoginEvent(LoginEvent.RemoveOrgNameEvent(orgName = orgName))
        },
        colors = IconButtonDefaults.iconButtonColors(
            contentColor = ModusTheme.colors.onSurfaceContainerLowest,
        ),
        content = {
            Icon(
                modifier = Modifier
                    .size(ModusTheme.sizes.tertiary)
                    .clickable(
                        enabled = false,
                    ) { },
                imageVector = ModusIcons.CircleX,
                contentDescription = null,
            )
        },
    )
}

/**
 * The text is set before the callback runs, and the callback is whatever function the state holds
 * at the time of the click. The history dropdown is then hidden.
 */
private fun onOrganisationItemClick(
    item: String,
    organisationTextState: MutableState<String>,
    onValueChangedState: MutableState<(String) -> Unit>,
    isOrgNameHistoryShownState: MutableState<Boolean>,
) {
    var organisationText by organisationTextState
    val organisationOnValueChanged by onValueChangedState
    var isOrgNameHistoryShown by isOrgNameHistoryShownState
    organisationText = item
    organisationOnValueChanged(item)
    isOrgNameHistoryShown = false
}
