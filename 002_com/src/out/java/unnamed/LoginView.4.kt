/*
 * Renders the organization step of login: a logo, an organization text field with an optional
 * history dropdown, a next button and a bottom spacer. The field text lives in local remembered
 * state, seeded from uiStateValue.orgName and overwritten whenever that name changes. User actions
 * become LoginEvent values passed to onLoginEvent. Several events carry the mutable state holders
 * themselves, so the handler, not this view, updates the text and the dropdown visibility. The IME
 * done action and the next button both launch coroutines on the given scope with the same text
 * state, scroll state and blank-org error resource.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.ScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.ui.content.login.LocalLoginViewTestTag
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

// Organization entry view: the organization text field, its history dropdown and the next button.
@Composable
fun OrganizationView(
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (LoginEvent) -> Unit,
    uiStateValue: LoginUIState,
) {
    // The placeholder is resolved to text here, while the blank-org error stays a resource and is
    // handed on to the done and next handlers.
    val organizationPlaceholder = text(SharedRes.strings.organization)
    val errorOrgBlank = SharedRes.strings.login_org_validation_empty_error

    // Remembered once, so later changes to uiStateValue.orgName reach the field only through the
    // LaunchedEffect below.
    val organisationText = remember { mutableStateOf(uiStateValue.orgName) }
    val orgNameHistory = uiStateValue.orgNameHistory
    // The dropdown starts visible only if the starting text is non-empty. For example, an orgName
    // of "" keeps it hidden until an event flips the flag.
    val isOrgNameHistoryShown = remember { mutableStateOf(organisationText.value.isNotEmpty()) }

    // Keyed on orgName, so it reruns only when the state's name changes. It then replaces whatever
    // the user had typed locally.
    LaunchedEffect(uiStateValue.orgName) {
        organisationText.value = uiStateValue.orgName
    }

    Column(
        modifier = Modifier.padding(
            top = 100.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(
            18.dp,
            Alignment.CenterVertically,
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = {
            OneMobileLogoView(this)

            val keyboardController = LocalSoftwareKeyboardController.current
            val focusManager = LocalFocusManager.current

            // Define lambda functions for the callbacks; each is remembered once per composition
            val onValueChanged by remember {
                // remember has no keys here or in the next three lambdas, so each keeps the
                // uiStateValue, scope and callbacks from the first composition. The isProcessing
                // check reads that kept value.
                mutableStateOf<(String) -> Unit>({ text ->
                    if (uiStateValue.isProcessing.not()) {
                        // The event carries the text holder plus the new text. The field's
                        // contents change only if the handler writes to organisationText.
                        onLoginEvent(LoginEvent.OrgNameChanged(scope, organisationText, text))
                    }
                })
            }

            val onFocusStateChanged by remember {
                // Passes the current showPrompt flag, the scroll state and the dropdown-visibility
                // holder, so the handler can scroll and show or hide the history.
                mutableStateOf<(Boolean) -> Unit>({ isFocused ->
                    onLoginEvent(
                        LoginEvent.OrgNameFocused(
                            scope,
                            uiStateValue.showPrompt,
                            scrollState,
                            isFocused,
                            isOrgNameHistoryShown,
                        ),
                    )
                })
            }

            val onImeActionDone by remember {
                mutableStateOf<() -> Unit>({
                    // Runs onImeActionDoneBlock in a new coroutine on scope instead of inside the
                    // keyboard callback.
                    scope.launch {
                        onImeActionDoneBlock(
                            organisationText,
                            scope,
                            scrollState,
                            onLoginEvent,
                            errorOrgBlank,
                        )
                    }
                })
            }

            val onValueChanging by remember {
                // Sent for the in-progress text together with the visibility holder, letting the
                // handler decide whether the history list should appear.
                mutableStateOf<(String) -> Unit>({ text ->
                    onLoginEvent(
                        LoginEvent.OrgNameHistoryChanging(
                            scope,
                            isOrgNameHistoryShown,
                            organisationText,
                            text,
                        ),
                    )
                })
            }

            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = {
                    LoginTextField(
                        textFieldValue = organisationText.value,
                        label = organizationPlaceholder,
                        onValueChanged = onValueChanged,
                        onFocusStateChanged = onFocusStateChanged,
                        onValueChanging = onValueChanging,
                        onImeActionDone = onImeActionDone,
                        isPrompt = uiStateValue.showPrompt,
                        testTag = LocalLoginViewTestTag.current.orgField,
                    )

                    if (isOrgNameHistoryShown.value) {
                        // A null or empty history shows nothing, even when the visibility flag is
                        // true.
                        if (!orgNameHistory.isNullOrEmpty()) {
                            ModusCard({}, "OrgNameHistory") {
                                Column {
                                    // Clicking an entry writes it to the field directly, then runs
                                    // onValueChanged, which does nothing while the kept state is
                                    // processing, and hides the list. The close icon only sends a
                                    // removal event; the list itself changes when
                                    // uiStateValue.orgNameHistory does.
                                    orgNameHistory.forEach { orgName ->
                                        DropdownMenuItem(
                                            text = { Text(orgName) },
                                            onClick = {
                                                organisationText.value = orgName
                                                onValueChanged(orgName)
                                                isOrgNameHistoryShown.value = false
                                            },
                                            trailingIcon = {
                                                IconButton(
                                                    onClick = {
                                                        onLoginEvent(LoginEvent.OrgNameHistoryRemoved(orgName))
                                                    },
                                                ) {
                                                    // A null contentDescription leaves the remove icon
                                                    // without an accessibility label.
                                                    Icon(Icons.Default.Close, contentDescription = null)
                                                }
                                            },
                                        )
                                    }
                                }
                            }
                        }
                    }
                },
            )

            val testTag = LocalLoginViewTestTag.current.nextButton
            val onClick: () -> Unit = remember(
                focusManager,
                keyboardController,
                scope,
                onLoginEvent,
                errorOrgBlank,
                scrollState,
            ) {
                {
                    // The outer coroutine hides the keyboard and clears focus first. The nested
                    // launch then starts onClickedNext as a separate coroutine on the same scope.
                    // organisationText is not a remember key, but the same holder is captured, so
                    // the handler still sees the current text.
                    scope.launch {
                        keyboardController?.hide()
                        focusManager.clearFocus()
                        scope.launch {
                            onClickedNext(
                                organisationText,
                                scope,
                                scrollState,
                                onLoginEvent,
                                errorOrgBlank,
                            )
                        }
                    }
                }
            }

            LoginViewTextButton(
                onClick = onClick,
                label = text(SharedRes.strings.next),
                testTag = testTag,
            )

            val footerHeight = (uiStateValue.screenMaxHeight.value.roundToInt() / 2.5).dp
            Spacer(
                modifier = Modifier.size(
                    footerHeight + 52.dp,
                ),
            )
        },
    )
}
