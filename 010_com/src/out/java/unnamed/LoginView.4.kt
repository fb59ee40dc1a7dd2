/*
 * Builds the organisation step of a login screen as one composable that keeps a local copy of the
 * organisation name, feeds it to a text field and forwards edits, focus changes, keyboard Done and
 * the next button to helper functions. The helpers receive the shared state holders (name text,
 * history visibility), the coroutine scope, the scroll state and the login event callback. A
 * remembered history card appears under the field, and a spacer sized from the screen height ends
 * the column.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.kmp.compose.ui.content.login.LocalLoginViewTestTag
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Shows the organisation name field with its history list and the next button.
@Composable
fun OrganizationView(
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (LoginEvent) -> Unit,
    uiStateValue: LoginUIState
) {
    // Resolved to display text at composition, unlike the validation error below, which stays a
    // resource reference and is handed to the Done and next helpers.
    val organizationPlaceholder = text(SharedRes.strings.organization)

    val orgValidationError = SharedRes.strings.login_org_validation_empty_error
    // Seeded once from the UI state; the field edits this local copy rather than the state object.
    val organisationText = remember { mutableStateOf(uiStateValue.orgName) }
    val orgNameHistory = uiStateValue.orgNameHistory
    // Evaluated only on first composition, so history starts visible only when a saved name was
    // already present; later changes come from the helpers that receive this holder.
    val isOrgNameHistoryShown = remember {
        mutableStateOf(organisationText.value.isNotEmpty())
    }
    // Re-runs whenever the state's orgName changes and overwrites the local text, so an externally
    // set name replaces whatever the user typed.
    LaunchedEffect(uiStateValue.orgName) {
        organisationText.value = uiStateValue.orgName
    }
    Column(
        modifier = Modifier.padding(top = 100.dp),
        verticalArrangement =
        Arrangement.spacedBy(18.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        OneMobileLogoView()

        val softwareKeyboardController = LocalSoftwareKeyboardController.current
        val focusManager = LocalFocusManager.current
        // Wrapped in remember so the same lambda instance is passed to the text field on every
        // recomposition; the holder is also handed to the history list so picking an entry goes
        // through the same change path.
        val onValueChanged = remember {
            mutableStateOf<(String) -> Unit> { value: String ->
                onOrgValueChanged(
                    uiStateValue,
                    scope,
                    organisationText,
                    onLoginEvent,
                    value
                )
            }
        }
        val onFocusChanged = remember {
            mutableStateOf<(Boolean) -> Unit> { focused: Boolean ->
                onOrgFocusChanged(scope, scrollState, uiStateValue, isOrgNameHistoryShown, focused)
            }
        }
        val onImeActionDone = remember {
            mutableStateOf<() -> Unit> {
                // Runs the Done handling in a coroutine so the handler itself returns immediately.
                scope.launch {
                    imeActionDoneJob(
                        organisationText,
                        scope,
                        scrollState,
                        onLoginEvent,
                        orgValidationError
                    )
                }
                // Makes the lambda end in Unit instead of the Job returned by launch.
                Unit
            }
        }
        val onValueChanging = remember {
            mutableStateOf<(String) -> Unit> { newText: String ->
                onOrgValueChanging(
                    scope,
                    isOrgNameHistoryShown,
                    organisationText,
                    onLoginEvent,
                    newText
                )
            }
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LoginTextField(
                input = organisationText.value,
                placeHolder = organizationPlaceholder,
                onValueChanged = onValueChanged.value,
                onFocusChanged = onFocusChanged.value,
                onImeActionDone = onImeActionDone.value,
                onValueChanging = onValueChanging.value,
                testTag = LocalLoginViewTestTag.current.orgField,
                isError = uiStateValue.snackbarState.showPrompt &&
                        uiStateValue.snackbarState.type == SnackbarType.ERROR
            )
            // Needs both the visibility flag and a non-null, non-empty history list.
            if (isOrgNameHistoryShown.value && !orgNameHistory.isNullOrEmpty()) {
                // The card's own click does nothing; selection is handled by the content it hosts.
                ModusCard(
                    content = {
                        orgNameHistoryContent(
                            orgNameHistory,
                            organisationText,
                            onValueChanged,
                            isOrgNameHistoryShown,
                            onLoginEvent
                        )
                    },
                    onClick = {},
                    testTag = "OrgNameHistory",
                )
            }
        }

        LoginViewTextButton(
            {
                nextClickAction(
                    focusManager,
                    softwareKeyboardController,
                    organisationText,
                    scope,
                    scrollState,
                    onLoginEvent,
                    orgValidationError
                )
            },
            text(SharedRes.strings.next),
            LocalLoginViewTestTag.current.nextButton,
        )

        // Integer height divided by 2.5 gives a Double before conversion, e.g. screenMaxHeight 800
        // gives 800 / 2.5 = 320, plus 52 makes 372dp, applied to both width and height of the
        // spacer.
        val bottomPadding = (uiStateValue.screenMaxHeight.value.roundToInt() / 2.5).dp + 52.dp
        Spacer(
            Modifier.size(
                bottomPadding
            )
        )
    }
}
