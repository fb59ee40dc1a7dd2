/*
 * Draws the login screen's decorative header canvas and builds the organization-name input with
 * its history dropdown. RectangeArcCanvas layers a one-time wipe animation, a gradient background
 * that tracks the scroll offset, and rectangular arcs. OrganizationView keeps the typed text in
 * remembered state and reassigns its callback holders on every recomposition, so each callback
 * sees the current uiStateValue. Text changes, submits and removals all reach the caller through
 * onLoginEvent, and most calls are launched in scope. Focus or typing opens the history dropdown,
 * which is expanded only while the history list is non-empty.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import dev.icerock.moko.resources.StringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun RectangeArcCanvas(
    scrollState: ScrollState,
    showInitialAnimation: MutableState<Boolean>,
    canvasColor: Color,
    uiStateValue: LoginUIState,
) {
    // The wipe runs only while showInitialAnimation is true, and afterAnimation sets it to false,
    // so recompositions after the wipe pass skip = true. The wipe takes its colour from the theme
    // container background, not from canvasColor. The gradient draws only in the Initialized
    // state. Its top follows the scroll offset clamped at zero, so a scroll value of 120 puts the
    // gradient top at 120f.
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(400.dp)
            .testTag("Rectangle Arc Canvas")
            .wipeAnimation(
                skip = !showInitialAnimation.value,
                LocalDensity.current,
                canvasColor = WelvavexTheme.current.space10.container.background.current,
                drawableModifier = Modifier,
                uiState = uiStateValue,
                layoutDirection = LocalLayoutDirection.current,
                afterAnimation = {
                    showInitialAnimation.value = false
                },
            ).drawGradientBackground(
                canDraw = uiStateValue is LoginUIState.Initialized,
                topGradientY = {
                    scrollState.value.toFloat().coerceAtLeast(0f)
                },
            ) {
                // The background gradient fades from canvasColor to fully transparent, and
                // drawCommuteGradient is issued after it in the same block.
                drawBackgroundGradient(
                    brush = welvavexGradientScreenBackgroundBrush(
                        startColor = canvasColor,
                        endColor = Color.Transparent,
                    ),
                )
                drawCommuteGradient()
            },
    ) {
        // The arcs use the canvasColor parameter, so they match the start colour of the background
        // gradient.
        drawRectangularArcs(canvasColor)
    }
}

@Composable
private fun OrganizationView(
    uiStateValue: LoginUIState,
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (LoginEvent) -> Unit,
) {
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Read once per recomposition and captured by the IME-done callback below.
    val orgValidationError = uiStateValue.orgValidationError

    // Text Fields
    val organisationText =
        remember { mutableStateOf("") }

    // CALLBACK FUNCTIONS - onValueChanged
    val onValueChanged: MutableState<(String) -> Unit> =
        remember { mutableStateOf({}) }
    // The holder is remembered but its lambda is replaced on every recomposition, so the snackbar
    // check always sees the latest uiStateValue. When a prompt is showing, a separate coroutine
    // handles it before the name-changing event is sent.
    onValueChanged.value = {
        organisationText.value = it

        if (uiStateValue.snackbarState.showPrompt) {
            scope.launch { onValueChangedPrompt(onLoginEvent) }
        }

        scope.launch {
            onLoginEvent(
                LoginEvent.OnOrganizationNameChangingEvent(organisationText.value),
            )
        }
    }

    // CALLBACK FUNCTIONS - onFocusChanged
    val onFocusChanged: MutableState<(Boolean) -> Unit> =
        remember { mutableStateOf({}) }
    // Shared by the focus, typing and dropdown handlers, and combined with a non-empty history
    // list to decide whether the panel is expanded.
    val isOrgNameHistoryShown = remember { mutableStateOf(false) }
    // Focus can only open the panel here. Once it is shown, losing focus leaves it open, and only
    // dismissal or picking an item closes it. Auto-scroll runs on every focus change, aiming at
    // autoScrollMaxValue.
    onFocusChanged.value = {
        if (!isOrgNameHistoryShown.value) {
            isOrgNameHistoryShown.value = it
        }
        autoScrollInputViews(
            isFocused = it,
            scope = scope,
            scrollState = scrollState,
            scrollToValue = uiStateValue.autoScrollMaxValue,
        )
    }

    // The submit event carries the current text together with the scrollState, so the receiver of
    // the event can scroll the screen.
    fun onOrganizationSubmitAction(
        orgValidationError: StringResource?,
        orgName: String,
    ) {
        scope.launch {
            onLoginEvent(
                LoginEvent.OnOrganizationIDSubmitEvent(orgName, scrollState),
            )
        }
    }

    // CALLBACK FUNCTIONS - onImeActionDone
    val onImeActionDone: MutableState<() -> Unit> =
        remember { mutableStateOf({}) }
    // Focus is cleared and the keyboard hidden before submitting. keyboardController can be null,
    // in which case the hide step is skipped.
    onImeActionDone.value = {
        focusManager.clearFocus()
        keyboardController?.hide()
        onOrganizationSubmitAction(
            orgValidationError,
            organisationText.value,
        )
    }

    // CALLBACK FUNCTIONS - onValueChanging
    val onValueChanging: MutableState<(String) -> Unit> =
        remember { mutableStateOf({}) }
    // Any keystroke opens the history panel. Unlike onValueChanged, this path sends the
    // name-changing event without the snackbar check.
    onValueChanging.value = { text ->
        if (!isOrgNameHistoryShown.value) {
            isOrgNameHistoryShown.value = true
        }
        organisationText.value = text
        scope.launch {
            onLoginEvent(
                LoginEvent.OnOrganizationNameChangingEvent(organisationText.value),
            )
        }
    }

    val orgNameHistory = uiStateValue.orgNameHistory

    // View
    Column(modifier = Modifier.fillMaxWidth()) {
        // Organization Input Field
        TextInputFieldView(
            value = organisationText.value,
            textFieldDataSet = TextFieldDataSet(
                labelResId = MR.strings.login_org_label,
                testTag = "Org Name",
                placeholderResId = MR.strings.login_org_placeholder,
            ),
            loginUIState = uiStateValue,
            onValueChanged.value,
            onImeActionDone.value,
            onFocusChanged.value,
            onValueChanging = onValueChanging.value,
        )
        // ====================== //
        // Org Name History Panel //
        // ====================== //
        DropdownMenuWithoutSurface(
            expanded = isOrgNameHistoryShown.value &&
                orgNameHistory.isNotEmpty(),
            onDismissRequest = {
                isOrgNameHistoryShown.value = false
            },
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // remember(text) keeps one click lambda per history entry. The lambda reads
                // onValueChanged.value when clicked, so it runs the newest callback even though
                // the lambda itself is not rebuilt.
                orgNameHistory.forEach { text ->
                    val onClick = remember(text) {
                        {
                            organisationText.value = text
                            // Running the full change path means a pick behaves like typing: the
                            // snackbar prompt is handled and the name-changing event is sent.
                            onValueChanged.value.invoke(text)

                            // Closing last ensures the panel hides only after the text and events
                            // are updated.
                            isOrgNameHistoryShown.value = false
                        }
                    }
                    DropdownMenuItem(
                        text = {
                            ModusText(
                                text,
                                ModusTheme.typography.body1,
                                Modifier.kmpTestTag("Org Dropdown Item - $text"),
                                ModusTheme.colors.onSurface,
                            )
                        },
                        onClick = onClick,
                        trailingIcon = {
                            IconButton(
                                {
                                    // Removal only sends an event. The local text is unchanged,
                                    // and the entry disappears only once uiStateValue delivers a
                                    // new orgNameHistory.
                                    onLoginEvent(
                                        LoginEvent.RemoveOrgNameEvent(
                                            orgName = text,
                                        ),
                                    )
                                },
                                colors = IconButtonDefaults.iconButtonColors(
                                    contentColor = ModusTheme.colors.onSurfaceContainerLowest,
                                ),
                            ) {
                                ModusIcon(
                                    painter = DrawableResourceAdapter.AndroidComposePainterAbstraction(
                                        ModusIcons.CloseSim.resourceId,
                                    ),
                                    contentDescription = null,
                                )
                            }
                        },
                    )
                }
            }
        }
    }
}
